/*
 * Shows a titled list of strings from the fragment arguments and reports the tapped index to a
 * listener set on the fragment.
 */
package com.jacobsmedia.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

class ListDialogFragment : DialogFragment() {

    interface ListDialogFragmentListener {
        fun onListItemSelected(fragment: ListDialogFragment, which: Int)
    }

    /**
     * Assigned by the caller after creation and not saved in arguments, so after recreation it
     * stays null until set again, and taps are then ignored.
     */
    @JvmField var _listener: ListDialogFragmentListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext()).setTitle(args.getInt("title"))
            .setItems(args.getStringArray("items")) { _, which -> _listener?.onListItemSelected(this, which) }
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(title: Int, items: Array<String>) = ListDialogFragment().apply {
            arguments = bundleOf("title" to title, "items" to items)
        }
    }
}

/*
 * Shows a one-button alert built from string resource IDs in the fragment arguments, and can
 * finish the host activity when OK is tapped.
 */
package com.jacobsmedia.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

class AlertDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext()).apply {
            // A title ID of 0, which is also what getInt returns for a missing key, leaves the
            // dialog untitled.
            if (args.getInt("title") != 0) setTitle(args.getInt("title"))
        }.setMessage(args.getInt("message")).setPositiveButton(android.R.string.ok) { _, _ ->
            if (args.getBoolean("finishActivity")) activity?.finish()
        }.create()
    }

    companion object {
        @JvmStatic
        fun newInstance(title: Int, message: Int, finishActivity: Boolean) = AlertDialogFragment().apply {
            // Kept in arguments rather than fields, so onCreateDialog can read them again after
            // the fragment is recreated.
            arguments = bundleOf("title" to title, "message" to message, "finishActivity" to finishActivity)
        }
    }
}

/*
 * Lists the host activity's audioManager.recentlyPlayed entries, one line each. The host must be a
 * MainCommonActivity, and the entries are read only once, when the view is created.
 */
package com.quavaren.wallaby

import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.fragment.app.Fragment

class RecentlyPlayedFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext()).apply {
            adapter = ArrayAdapter(
                context, android.R.layout.simple_list_item_1, (requireActivity() as MainCommonActivity).audioManager.recentlyPlayed
            )
        }
}

/*
 * Lists the argument features, sorted, and on a row click selects that feature through the host
 * activity via ListFeatureInterface.
 */
package com.quavaren.wallaby

import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.fragment.app.Fragment
import com.quavaren.wallaby.feature.*

class ListFeatureFragment : Fragment(), ListFeatureInterface {

    private lateinit var contents: List<Feature>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        contents = requireArguments().getParcelableArrayList<Feature>(Feature.CONTENTS)!!.sorted()
        return ListView(requireContext()).apply {
            adapter = object : ArrayAdapter<Feature>(context, android.R.layout.simple_list_item_1, contents) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val row = super.getView(position, convertView, parent)
                    // A new listener carrying the current position is set on each bind, so a
                    // recycled row never keeps a stale position.
                    row.setOnClickListener(ListItemClickListener(this@ListFeatureFragment, position, this))
                    return row
                }
            }
        }
    }

    override fun onListItemClick(listView: ListView?, view: View, position: Int, id: Long) =
        contents[position].onSelected(activity, requireActivity() as FeatureSupportInterface)
}

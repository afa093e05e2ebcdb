/*
 * Shows the argument features, sorted, as a two-column grid of buttons; a tap selects the matching
 * feature through the host activity.
 */
package com.quavaren.wallaby

import android.os.Bundle
import android.view.*
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.*
import com.quavaren.wallaby.feature.*

class ButtonContainerFragment : Fragment() {

    fun interface GridItemClickListener {
        fun onGridItemClick(position: Int)
    }

    class GridHolder(val button: Button) : RecyclerView.ViewHolder(button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        val contents = requireArguments().getParcelableArrayList<Feature>(Feature.CONTENTS)!!.sorted()
        val clickListener = GridItemClickListener {
            // Passes the fragment's activity both as it is and cast to FeatureSupportInterface, so
            // the host must implement that interface.
            contents[it].onSelected(activity, requireActivity() as FeatureSupportInterface)
        }
        return RecyclerView(requireContext()).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = object : RecyclerView.Adapter<GridHolder>() {
                override fun getItemCount() = contents.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    GridHolder(Button(parent.context)).apply {
                        // Attached once per created holder rather than on each bind; the listener
                        // is given the holder and the grid listener.
                        button.setOnClickListener(WeatherFragmentIntentClickListener(this, 1, clickListener))
                    }

                override fun onBindViewHolder(holder: GridHolder, position: Int) {
                    holder.button.text = contents[position].name
                }
            }
        }
    }
}

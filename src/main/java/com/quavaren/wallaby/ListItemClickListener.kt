/*
 * Forwards a click on one list row to the list feature as an item click, with no parent view and
 * the adapter's id for the stored position.
 */
package com.quavaren.wallaby

import android.view.View
import android.widget.BaseAdapter
import com.quavaren.wallaby.feature.ListFeatureInterface

internal class ListItemClickListener(
    private val listFeature: ListFeatureInterface,
    private val position: Int,
    private val adapter: BaseAdapter
) : View.OnClickListener {

    override fun onClick(v: View) {
        listFeature.onListItemClick(null, v, position, adapter.getItemId(position))
    }
}

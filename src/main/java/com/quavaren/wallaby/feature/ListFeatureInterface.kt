/*
 * Callback for a click on a list item at a position.
 */
package com.quavaren.wallaby.feature

import android.view.View
import android.widget.ListView

interface ListFeatureInterface {
    fun onListItemClick(listView: ListView?, view: View, position: Int, id: Long)
}

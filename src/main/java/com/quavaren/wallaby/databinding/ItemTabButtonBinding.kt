/*
 * Binds an existing tab button view to its network image and its label, without inflating
 * anything.
 */
package com.quavaren.wallaby.databinding

import android.view.View
import android.widget.TextView
import com.android.volley.toolbox.NetworkImageView
import com.tylerbroadcasting.komahd.R

class ItemTabButtonBinding private constructor(val root: View) {
    val imageItemTabButton: NetworkImageView = root.requireViewById(R.id.imageItemTabButton)
    val textItemTabButton: TextView = root.requireViewById(R.id.textItemTabButton)

    companion object {
        @JvmStatic
        fun bind(view: View) = ItemTabButtonBinding(view)
    }
}

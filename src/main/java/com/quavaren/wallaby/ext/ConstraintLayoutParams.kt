/*
 * Changes a view's ConstraintLayout params in place and reassigns them so the change is applied.
 */
package com.quavaren.wallaby.ext

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

fun View.applyConstraintLayoutParams(block: ConstraintLayout.LayoutParams.() -> Unit) {
    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply(block)
}

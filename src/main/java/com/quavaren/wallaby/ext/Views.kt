/*
 * Builders for a labelled button with a click listener and a vertical column of views added in
 * order.
 */
package com.quavaren.wallaby.ext

import android.content.Context
import android.view.View
import android.widget.*

fun Context.button(label: Int, listener: View.OnClickListener) =
    Button(this).apply {
        setText(label)
        setOnClickListener(listener)
    }

fun Context.column(vararg views: View) =
    LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        views.forEach { addView(it) }
    }

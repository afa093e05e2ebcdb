/*
 * Inflates the record media layout and looks up its three buttons and list by id. The root must be
 * a LinearLayout, and each id must be present or binding fails.
 */
package com.quavaren.wallaby.databinding

import android.view.*
import android.widget.*
import com.tylerbroadcasting.komahd.R

class FragmentRecordMediaBinding private constructor(val root: LinearLayout) {
    val recordMediaExample: Button = root.requireViewById(R.id.recordMediaExample)
    val recordMediaGallery: Button = root.requireViewById(R.id.recordMediaGallery)
    val recordMediaCapture: Button = root.requireViewById(R.id.recordMediaCapture)
    @JvmField val recordMediaList: ListView = root.requireViewById(R.id.recordMediaList)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = FragmentRecordMediaBinding(
            inflater.inflate(R.layout.fragment_record_media, parent, false).also { if (attachToParent) parent?.addView(it) } as LinearLayout
        )
    }
}

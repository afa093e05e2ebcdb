/*
 * Inflates the tab container layout and looks up its top and bottom guidelines, navigation
 * background, content frame and five tab buttons. The root must be a ConstraintLayout.
 */
package com.quavaren.wallaby.databinding

import android.view.*
import android.widget.FrameLayout
import androidx.constraintlayout.widget.*
import com.tylerbroadcasting.komahd.R

class FragmentTabContainerBinding private constructor(val root: ConstraintLayout) {
    val tabContainerGuidelineTop: Guideline = root.requireViewById(R.id.tabContainerGuidelineTop)
    val tabContainerGuidelineBottom: Guideline = root.requireViewById(R.id.tabContainerGuidelineBottom)
    val tabContainerNavBackground: View = root.requireViewById(R.id.tabContainerNavBackground)
    val tabContainerContent: FrameLayout = root.requireViewById(R.id.tabContainerContent)
    /**
     * Each tab button is bound from an existing child view, so every one of the five must contain
     * the image and text ids that ItemTabButtonBinding requires.
     */
    val tabContainerButton1 = ItemTabButtonBinding.bind(root.requireViewById(R.id.tabContainerButton1))
    val tabContainerButton2 = ItemTabButtonBinding.bind(root.requireViewById(R.id.tabContainerButton2))
    val tabContainerButton3 = ItemTabButtonBinding.bind(root.requireViewById(R.id.tabContainerButton3))
    val tabContainerButton4 = ItemTabButtonBinding.bind(root.requireViewById(R.id.tabContainerButton4))
    val tabContainerButton5 = ItemTabButtonBinding.bind(root.requireViewById(R.id.tabContainerButton5))

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = FragmentTabContainerBinding(
            inflater.inflate(R.layout.fragment_tab_container, parent, false).also { if (attachToParent) parent?.addView(it) } as ConstraintLayout
        )
    }
}

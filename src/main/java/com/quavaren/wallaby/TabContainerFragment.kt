/*
 * Builds a bar of up to five tab buttons over a content area, placing the bar at the top or bottom
 * and styling the buttons from a TabContainer argument. onAttach takes the image loader, feature
 * support and event tracker from the host context, which must implement all three interfaces.
 * onCreateView reads the container and its sorted child features from the arguments, fills the
 * buttons and records the initial child. onViewCreated then adds that child if the content slot is
 * empty. Tapping an unselected button selects it and replaces the content fragment with that tab's
 * fragment.
 */
package com.quavaren.wallaby

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.android.volley.toolbox.ImageLoader
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.databinding.FragmentTabContainerBinding
import com.quavaren.wallaby.databinding.ItemTabButtonBinding
import com.quavaren.wallaby.ext.applyConstraintLayoutParams
import com.quavaren.wallaby.feature.Feature
import com.quavaren.wallaby.feature.FeatureSupportInterface
import com.quavaren.wallaby.feature.FeatureWithNav
import com.quavaren.wallaby.feature.TabContainer
import com.tylerbroadcasting.komahd.R

class TabContainerFragment : Fragment(), FeatureWithNav {

    /**
     * Bindings for the five fixed tab slots in layout order, set in onCreateView; click handlers
     * rely on each list index matching its slot.
     */
    private lateinit var buttons: List<ItemTabButtonBinding>

    private lateinit var imageLoader: ImageLoader
    private lateinit var featureSupport: FeatureSupportInterface
    private lateinit var eventTracker: EventTrackerInterface

    /**
     * Feature at initialChildIndex in the sorted contents; it stays null when that index is past
     * the end, and then onViewCreated adds nothing.
     */
    private var initialChild: Feature? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Each cast throws ClassCastException if the host lacks that interface.
        imageLoader = (context as VolleyProvider).imageLoader
        featureSupport = context as FeatureSupportInterface
        eventTracker = context as EventTrackerInterface
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Arguments and both keys must be present, or requireNotNull throws
        // IllegalArgumentException with "missing args".
        val args = requireNotNull(arguments) { "missing args" }

        // The class-typed getParcelable exists from API 33; older releases use the deprecated
        // untyped form.
        val feature = if (Build.VERSION.SDK_INT >= 33) {
            args.getParcelable("com.quavaren.wallaby.FEATURE", TabContainer::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable<TabContainer>("com.quavaren.wallaby.FEATURE")
        }
        requireNotNull(feature) { "missing args" }

        // Sorting uses Feature's natural ordering, so every index below, including
        // initialChildIndex, refers to sorted positions and not to the stored order.
        val contents = (if (Build.VERSION.SDK_INT >= 33) {
            args.getParcelableArrayList("com.quavaren.wallaby.CONTENTS", Feature::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelableArrayList<Feature>("com.quavaren.wallaby.CONTENTS")
        })?.sorted()
        requireNotNull(contents) { "missing args" }

        val binding = FragmentTabContainerBinding.inflate(inflater, container, false)
        buttons = listOf(
            binding.tabContainerButton1,
            binding.tabContainerButton2,
            binding.tabContainerButton3,
            binding.tabContainerButton4,
            binding.tabContainerButton5,
        )

        // navHeight is in dp: for example, 56 at density 2.75 gives 154 px after truncation.
        val navSizePx = (feature.navHeight * resources.displayMetrics.density).toInt()
        // At the top, the bottom guideline goes to the parent's bottom edge and the top guideline
        // sits navSizePx down, then the buttons and background are re-anchored above it. Otherwise
        // a positive size moves the bottom guideline up by navSizePx.
        if (feature.navAtTop) {
            binding.tabContainerGuidelineBottom.applyConstraintLayoutParams {
                guideEnd = 0
            }
            binding.tabContainerGuidelineTop.applyConstraintLayoutParams {
                guideBegin = navSizePx
            }
            buttons.map { it.root }.forEach { it.applyConstraintLayoutParams(SWITCH_NAV_TO_TOP) }
            binding.tabContainerNavBackground.applyConstraintLayoutParams(SWITCH_NAV_TO_TOP)
        } else if (navSizePx > 0) {
            binding.tabContainerGuidelineBottom.applyConstraintLayoutParams {
                guideEnd = navSizePx
            }
        }

        binding.tabContainerNavBackground.setBackgroundColor(feature.navBackgroundColor)

        val backgroundResId: Int
        // Style 2 is solid and 3 is outline. Style 4 is an arrow that points down when the bar is
        // at the top and up when it is at the bottom. Any other value gets no shape.
        if (feature.navStyle == 2) {
            backgroundResId = R.drawable.background_tab_solid
        } else if (feature.navStyle == 3) {
            backgroundResId = R.drawable.background_tab_outline
        } else if (feature.navStyle == 4) {
            if (feature.navAtTop) {
                backgroundResId = R.drawable.background_tab_arrow_down
            } else {
                backgroundResId = R.drawable.background_tab_arrow_up
            }
        } else {
            backgroundResId = R.drawable.background_tab_none
        }
        val highlightTint = ColorStateList.valueOf(feature.navSelectionColor)
        // Every button gets the same background and tint; which tab is current is conveyed only
        // through isSelected, set further down.
        buttons.map { it.root }.forEach {
            it.setBackgroundResource(backgroundResId)
            it.backgroundTintList = highlightTint
        }

        if (feature.isImageShown) {

            val scaleType =
                if (feature.isImageScaleFill) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER

            buttons.forEach { it.imageItemTabButton.scaleType = scaleType }

        } else {
            buttons.forEach { it.imageItemTabButton.visibility = View.GONE }
        }

        if (feature.isTextShown) {
            val textColors = feature.colors.buttonText
            buttons.forEach { it.textItemTabButton.setTextColor(textColors) }
        } else {
            buttons.forEach { it.textItemTabButton.visibility = View.GONE }
        }

        if (contents.size > feature.initialChildIndex) {
            initialChild = contents[feature.initialChildIndex]
        }

        // Walks slots 4 down to 0; any slot without matching content is hidden.
        for (index in (0..4).reversed()) {

            // With the first child hidden, slot i shows contents[i+1]. For example, slot 0 shows
            // contents[1] and contents[0] gets no button, though it can still be the initial
            // child.
            val localIndex = index + if (feature.isFirstChildHidden) 1 else 0

            if (contents.size > localIndex) {

                val tabContent = contents[localIndex]

                if (feature.isImageShown) {
                    val url = tabContent.image
                    buttons[index].imageItemTabButton.setImageUrl(url, imageLoader)
                    buttons[index].imageItemTabButton.contentDescription = tabContent.name
                }

                if (feature.isTextShown) {
                    buttons[index].textItemTabButton.text = tabContent.name
                }

                // A click on the selected tab does nothing. Otherwise only this slot becomes
                // selected. The fragment swap happens only while resumed, so a click at any other
                // time changes the highlight alone.
                buttons[index].root.setOnClickListener {
                    if (!it.isSelected) {
                        buttons.forEachIndexed { buttonIndex, tabButton ->
                            tabButton.root.isSelected = buttonIndex == index
                        }
                        if (isResumed) {

                            val newFragment =
                                tabContent.fragmentForContainer(featureSupport, false)

                            childFragmentManager.commit {
                                replace(R.id.tabContainerContent, newFragment)
                                if (newFragment is FeatureWithNav) {
                                    setPrimaryNavigationFragment(newFragment)
                                }
                            }
                        }
                    }
                }

                // Compared with localIndex so the highlight matches the initial child even when
                // the first child is hidden. If the initial child is the hidden one, no slot is
                // selected.
                if (feature.initialChildIndex == localIndex) {
                    buttons[index].root.isSelected = true
                }

            } else {
                buttons[index].root.visibility = View.GONE
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Adds the initial child only when the container is empty, so a child the fragment manager
        // already restored is neither replaced nor duplicated.
        if (childFragmentManager.findFragmentById(R.id.tabContainerContent) == null) {
            initialChild?.also { initialFeature ->
                val newFragment = initialFeature.fragmentForContainer(featureSupport, false)

                childFragmentManager.commit {
                    add(R.id.tabContainerContent, newFragment)
                    if (newFragment is FeatureWithNav) {
                        setPrimaryNavigationFragment(newFragment)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Anchors a view's top to the parent top and its bottom to the top guideline, clearing the
         * top-to-bottom constraint that the layout may have set.
         */
        private val SWITCH_NAV_TO_TOP = { params: ConstraintLayout.LayoutParams ->
            params.topToBottom = ConstraintSet.UNSET
            params.topToTop = ConstraintSet.PARENT_ID
            params.bottomToTop = R.id.tabContainerGuidelineTop
        }
    }
}

/*
 * Placeholder showing one button labelled with the argument feature's name; its click goes to
 * WeatherFragmentButtonClickListener with this fragment.
 */
package com.quavaren.wallaby

import android.content.Context
import android.os.Bundle
import android.view.*
import android.widget.Button
import androidx.fragment.app.Fragment
import com.quavaren.wallaby.feature.*

class EmptyFeatureFragment : Fragment() {

    lateinit var _eventTracker: EventTrackerInterface
    lateinit var _featureSupport: FeatureSupportInterface

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement both interfaces, or attach throws.
        _eventTracker = context as EventTrackerInterface
        _featureSupport = context as FeatureSupportInterface
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(requireContext()).apply {
            @Suppress("DEPRECATION")
            text = arguments?.getParcelable<Feature>(Feature.FEATURE)?.name
            setOnClickListener(WeatherFragmentButtonClickListener(1, this@EmptyFeatureFragment))
        }
}

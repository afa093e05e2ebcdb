/*
 * Shows one post button for a Twitter feature passed in the arguments. doPost opens the feature's
 * postUrl with a text query that pre-fills a mention of the chosen handle.
 */
package com.quavaren.wallaby

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.*
import androidx.fragment.app.Fragment
import com.quavaren.wallaby.ext.button
import com.quavaren.wallaby.feature.*
import com.tylerbroadcasting.komahd.R

class TwitterPostListFragment : Fragment() {

    lateinit var _feature: Twitter
    lateinit var _handleChoices: Array<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("DEPRECATION")
        _feature = requireArguments().getParcelable<Feature>(Feature.FEATURE) as Twitter
        // Prefixes each configured handle with @ for display. doPost adds its own @, so it takes
        // the bare handle.
        _handleChoices = _feature._handles.map { "@$it" }.toTypedArray()
        return requireContext().button(R.string.facebook_post, WeatherFragmentButtonClickListener(3, this))
    }

    /**
     * Uri.Builder encodes the parameter, so handle news becomes text=%40news%20, keeping the
     * trailing space after the mention.
     */
    fun doPost(handle: String) = startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(_feature.postUrl).buildUpon().appendQueryParameter("text", "@$handle ").build())
    )
}

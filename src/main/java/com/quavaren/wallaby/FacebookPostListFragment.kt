/*
 * Lists a Facebook page's posts, fetched asynchronously from the Graph API with id, message and
 * permalink fields, and opens a FacebookPostFragment for the tapped post. A button opens the page
 * in a browser.
 */
package com.quavaren.wallaby

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.facebook.*
import com.quavaren.wallaby.ext.button
import com.quavaren.wallaby.ext.column
import com.quavaren.wallaby.feature.*
import com.tylerbroadcasting.komahd.R
import java.util.Locale

class FacebookPostListFragment : Fragment() {

    private lateinit var page: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        @Suppress("DEPRECATION")
        page = requireArguments().getParcelable<Feature>(Feature.FEATURE)!!.json["page"].asString
        val adapter = ArrayAdapter<FacebookPostFragment.Post>(context, android.R.layout.simple_list_item_1)
        val list = ListView(context)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val fragment = FacebookPostFragment().apply { arguments = bundleOf("post" to adapter.getItem(position)!!.json.toString()) }
            (requireActivity() as FeatureSupportInterface).showFeatureFragment(fragment)
        }
        GraphRequest(AccessToken.getCurrentAccessToken(), "/$page/posts", bundleOf("fields" to "id,message,permalink_url"), HttpMethod.GET, { response ->
            val posts = response.jsonObject?.optJSONArray("data") ?: return@GraphRequest
            adapter.addAll((0 until posts.length()).map { FacebookPostFragment.Post(posts.getJSONObject(it)) })
        }).executeAsync()
        return context.column(context.button(R.string.facebook_post, WeatherFragmentButtonClickListener(2, this)), list)
    }

    fun onPostButtonClick() =
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + page.lowercase(Locale.US))))
}

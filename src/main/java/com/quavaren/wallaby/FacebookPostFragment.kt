/*
 * Shows one Facebook post from JSON in the arguments, a share button, and its comments, each with
 * a delete button. Comments are fetched from the Graph API into FacebookPostCommentAdapter when
 * the view is created. Deletion goes through FacebookPostCommentDeleteCallback, built with the
 * click listener, which exposes the adapter.
 */
package com.quavaren.wallaby

import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.fragment.app.Fragment
import com.facebook.*
import com.quavaren.wallaby.ext.button
import com.quavaren.wallaby.ext.column
import com.tylerbroadcasting.komahd.R
import org.json.JSONObject

class FacebookPostFragment : Fragment() {

    class Post(val json: JSONObject) {
        val _id: String = json.getString("id")
        /**
         * A missing or empty permalink becomes null.
         */
        val _link: String? = json.optString("permalink_url").ifEmpty { null }

        /**
         * The message text is what list adapters and the post view display.
         */
        override fun toString() = json.optString("message")
    }

    lateinit var _post: Post
    lateinit var comments: FacebookPostCommentAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        _post = Post(JSONObject(requireArguments().getString("post")!!))
        comments = FacebookPostCommentAdapter(this)
        reloadComments()
        return context.column(
            TextView(context).apply { text = _post.toString() },
            context.button(R.string.facebook_share, FacebookPostShareClickListener(this)),
            ListView(context).apply { adapter = comments }
        )
    }

    fun reloadComments() {
        // Clearing first makes a reload replace the list; items reappear only when the
        // asynchronous response arrives, and a response without data leaves the list empty.
        comments.clear()
        GraphRequest(AccessToken.getCurrentAccessToken(), "/${_post._id}/comments", null, HttpMethod.GET, { response ->
            val data = response.jsonObject?.optJSONArray("data") ?: return@GraphRequest
            comments.addAll((0 until data.length()).map { data.getJSONObject(it) })
        }).executeAsync()
    }
}

class FacebookPostCommentAdapter(val fragment: FacebookPostFragment) :
    ArrayAdapter<JSONObject>(fragment.requireContext(), 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is built on every call, so convertView is never reused.
        val comment = getItem(position)!!
        return LinearLayout(context).apply {
            addView(TextView(context).apply { text = comment.optString("message") })
            addView(context.button(R.string.facebook_delete, FacebookPostCommentDeleteClickListener(this@FacebookPostCommentAdapter, comment.getString("id"))))
        }
    }
}

class FacebookPostCommentDeleteClickListener(val adapter: FacebookPostCommentAdapter, private val commentId: String) : View.OnClickListener {
    override fun onClick(v: View) {
        // The comment ID alone serves as the Graph path for deletion.
        GraphRequest(AccessToken.getCurrentAccessToken(), commentId, null, HttpMethod.DELETE, FacebookPostCommentDeleteCallback(this))
            .executeAsync()
    }
}

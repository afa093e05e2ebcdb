/*
 * Opens the Facebook share dialog for the current post's link. When the post has no link or only a
 * relative path, it first builds a full URL. If the dialog cannot show link content, it logs a
 * warning and does nothing else.
 */
package com.quavaren.wallaby

import android.net.Uri
import android.util.Log
import android.view.View
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

internal class FacebookPostShareClickListener(
    private val fragment: FacebookPostFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        // A null or empty link falls back to the post id on the Facebook domain. A link that
        // starts with a slash gets that domain put in front of it. Any other link is used as it
        // is.
        val link = fragment._post._link.let {
            if (it.isNullOrEmpty()) {
                "https://www.facebook.com/${fragment._post._id}"
            } else if (it.startsWith('/')) {
                "https://www.facebook.com$it"
            } else {
                it
            }
        }
        if (!ShareDialog.canShow(ShareLinkContent::class.java)) {
            Log.w("FacebookPostFragment", "Cannot show Facebook share dialog.")
            return
        }
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(link))
            .build()
        val dialog = ShareDialog(fragment)
        dialog.show(content)
    }
}

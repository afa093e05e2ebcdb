/*
 * Handles the Graph API result of deleting a comment. On error it logs the message and shows a
 * failure alert in the post fragment's child fragment manager. Otherwise it reloads that
 * fragment's comments.
 */
package com.quavaren.wallaby

import android.util.Log
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.jacobsmedia.view.AlertDialogFragment
import com.tylerbroadcasting.komahd.R

internal class FacebookPostCommentDeleteCallback(
    private val listener: FacebookPostCommentDeleteClickListener
) : GraphRequest.Callback {

    override fun onCompleted(response: GraphResponse) {
        val error = response.error
        if (error != null) {
            Log.e("FacebookPostFragment", "Error deleting comment: ${error.errorMessage}")
            AlertDialogFragment.newInstance(0, R.string.facebook_delete_comment_failed, false)
                .show(listener.adapter.fragment.childFragmentManager, "alert")
        } else {
            // Comments are reloaded only on success, so the list shows the deletion.
            listener.adapter.fragment.reloadComments()
        }
    }
}

/*
 * Only supplies an ACTION_VIEW intent that opens an image URI in whichever app handles image
 * types.
 */
package com.quavaren.wallaby

import android.content.*
import android.net.Uri
import androidx.fragment.app.Fragment

class ImageViewerFragment : Fragment() {
    companion object {
        @JvmStatic
        fun createFullscreenIntent(context: Context?, uri: Uri): Intent =
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
    }
}

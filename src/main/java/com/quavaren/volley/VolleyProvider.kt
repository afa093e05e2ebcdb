/*
 * Exposes a shared Volley request queue and image loader.
 */
package com.quavaren.volley

import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader

interface VolleyProvider {
    val requestQueue: RequestQueue
    val imageLoader: ImageLoader
}

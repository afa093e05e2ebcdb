/*
 * Gives a fragment the host's fused location client and settings client, plus a way to start the
 * user-facing resolution of a ResolvableApiException under a request code. That call may throw
 * IntentSender.SendIntentException.
 */
package com.quavaren.wallaby

import android.content.IntentSender
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.*

interface PlayServicesSupportProvider {
    val fusedLocationClient: FusedLocationProviderClient
    val settingsClient: SettingsClient

    @Throws(IntentSender.SendIntentException::class)
    fun startResolutionForResult(fragment: Fragment, exception: ResolvableApiException, requestCode: Int)
}

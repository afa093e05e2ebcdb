/*
 * Player screen with the now-playing title, a play/stop button, an optional recently played button
 * and a slot for child content. Play stops a running stream or starts one. When the config asks
 * for a location check before preroll, it first gets location permission and the last known
 * location. Permission results go to MainCommonActivityDispatchListener, which is built with this
 * fragment.
 */
package com.quavaren.wallaby

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.*
import android.widget.*
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.quavaren.wallaby.ext.button
import com.quavaren.wallaby.ext.column
import com.quavaren.wallaby.feature.*
import com.tylerbroadcasting.komahd.R

class AudioPlayerFragment : Fragment() {

    lateinit var _eventTracker: EventTrackerInterface
    var locationRequestActive = false
    var wasPermissionDenied = false
    var locationCheckPreroll = false
    /**
     * Shadows Fragment's activity property with the host cast to MainCommonActivity; it is set on
     * attach.
     */
    private lateinit var activity: MainCommonActivity

    @Suppress("UNCHECKED_CAST")
    private val permissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        MainCommonActivityDispatchListener(2, this) as ActivityResultCallback<Map<String, Boolean>>
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainCommonActivity
        _eventTracker = context
        // A missing location_check_preroll key means false, so play starts with no location step.
        locationCheckPreroll = context.config.getAsJsonObject("stream")["location_check_preroll"]?.asBoolean ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val view = context.column(
            TextView(context).apply { text = activity.binding.nowPlayingTitle.text },
            context.button(R.string.play_stop) { onPlayClick() }
        )
        // Added only when some configured feature is a RecentlyPlayed.
        activity.features.filterIsInstance<RecentlyPlayed>().firstOrNull()?.let {
            view.addView(context.button(R.string.recently_played, WeatherFragmentIntentClickListener(this, 2, it)))
        }
        view.addView(FrameLayout(context).apply { id = R.id.playerContent })
        return view
    }

    private fun onPlayClick() {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (activity.audioManager.isPlaying) {
            activity.audioManager.stop()
        } else if (!locationCheckPreroll || wasPermissionDenied) {
            playStream(locationCheckPreroll)
        } else if (permissions.any { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            continueLocationUpdate()
        } else {
            locationRequestActive = true
            permissionRequest.launch(permissions)
        }
    }

    fun continueLocationUpdate() {
        locationRequestActive = true
        // Playback starts on completion whether the lookup succeeded or failed; the location
        // itself is not read here.
        activity.fusedLocationClient.lastLocation.addOnCompleteListener(activity) {
            locationRequestActive = false
            playStream(locationCheckPreroll)
        }
    }

    fun playStream(checkPreroll: Boolean) {
        if (checkPreroll) {
            Log.i("AudioPlayerFragment", "preroll check at location ${if (wasPermissionDenied) "denied" else "allowed"}")
        }
        activity.audioManager.play()
    }

    /**
     * FULL_SCREEN replaces the activity's main content and adds a back stack entry; other types
     * replace this fragment's child slot without one.
     */
    fun showFeatureContentFragment(fragment: Fragment, displayType: Feature.DisplayType) {
        if (displayType == Feature.DisplayType.FULL_SCREEN) {
            activity.showFeatureFragment(fragment)
        } else {
            childFragmentManager.commit { replace(R.id.playerContent, fragment) }
        }
    }
}

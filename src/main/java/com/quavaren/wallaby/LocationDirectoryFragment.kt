/*
 * Shows buttons for configured locations, each opening its URI, and reveals them only after a
 * location result arrives. Each start checks device location settings against a high-accuracy
 * request and passes the result to MainCommonActivityDispatchListener. Resolution results return
 * through onActivityResult, and location updates are removed on stop.
 */
package com.quavaren.wallaby

import android.app.Activity
import android.content.*
import android.net.Uri
import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.fragment.app.Fragment
import com.google.android.gms.location.*
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.tasks.OnCompleteListener
import com.quavaren.wallaby.ext.column
import com.quavaren.wallaby.feature.Feature

class LocationDirectoryFragment : Fragment() {

    lateinit var _playServicesSupportProvider: PlayServicesSupportProvider
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var _progress: ProgressBar
    /**
     * High accuracy with a 10,000 ms, or 10-second, interval.
     */
    val _locationRequest: LocationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10_000).build()
    var _googleMap: GoogleMap? = null
    var _updateOnMyLocationChange = false
    var _wasLocationServicesDisabled = false
    var _isResolvingError = false
    /**
     * Any result hides the progress bar and shows the buttons; the location value is not read.
     */
    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            _progress.visibility = View.GONE
            showNearMe()
        }
    }
    private lateinit var nearMe: LinearLayout

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _playServicesSupportProvider = context as PlayServicesSupportProvider
        // Both the settings and location clients come from the host as
        // PlayServicesSupportProvider, which it must implement.
        fusedLocationClient = context.fusedLocationClient
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        @Suppress("DEPRECATION")
        val feature = requireArguments().getParcelable<Feature>(Feature.FEATURE)!!
        // A missing update_on_location key means false.
        _updateOnMyLocationChange = feature.json["update_on_location"]?.asBoolean ?: false
        _progress = ProgressBar(context).apply { visibility = View.GONE }
        nearMe = context.column().apply { visibility = View.GONE }
        // Each entry needs name and uri strings; every button stays hidden until showNearMe.
        feature.json.getAsJsonArray("locations").forEach {
            val location = it.asJsonObject
            nearMe.addView(Button(context).apply {
                text = location["name"].asString
                setOnClickListener(WeatherFragmentIntentClickListener(
                    this@LocationDirectoryFragment, 3, Intent(Intent.ACTION_VIEW, Uri.parse(location["uri"].asString))
                ))
            })
        }
        return context.column(_progress, nearMe)
    }

    override fun onStart() {
        super.onStart()
        // Skips the check while a settings resolution is pending, because returning from that
        // screen calls onStart again.
        if (!_isResolvingError) checkLocationSettings()
    }

    override fun onStop() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
        super.onStop()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 20148 is handled; the resolving flag clears on any result, but
        // settings are checked again only when the user accepted.
        if (requestCode == 20148) {
            _isResolvingError = false
            if (resultCode == Activity.RESULT_OK) checkLocationSettings()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun checkLocationSettings() {
        _playServicesSupportProvider.settingsClient
            .checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(_locationRequest).build())
            .addOnCompleteListener(MainCommonActivityDispatchListener(3, this) as OnCompleteListener<LocationSettingsResponse>)
    }

    fun showNearMe() {
        nearMe.visibility = View.VISIBLE
    }
}

/*
 * Shows weather text for the device's location, plus an enable button and a forecast button that
 * opens the configured forecast_url. enableWeather hides the button and checks location settings
 * for a balanced-power request; the listener it attaches takes over from there. onLocationChanged
 * stops updates after the first fix and fills the URL template from the host's weather config with
 * latitude and longitude. It then sends it through the host's Volley queue, putting the response
 * text on screen or blanking it on error. onOpened and onClosed resume and stop this from outside
 * when the preference is enabled.
 */
package com.quavaren.wallaby

import android.content.*
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.location.*
import com.google.android.gms.tasks.OnCompleteListener
import com.quavaren.volley.VolleyProvider
import com.quavaren.wallaby.ext.button
import com.quavaren.wallaby.ext.column
import com.tylerbroadcasting.komahd.R

class WeatherFragment : Fragment() {

    lateinit var _sharedPreferences: SharedPreferences
    lateinit var _playServicesSupportProvider: PlayServicesSupportProvider
    lateinit var fusedLocationClient: FusedLocationProviderClient
    @JvmField var _broadcastingSettingChange = false
    /**
     * One shared callback instance, because removeLocationUpdates only stops updates that were
     * registered with that same callback. A result with no last location is ignored.
     */
    @JvmField val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let { onLocationChanged(it) }
        }
    }
    private lateinit var weatherText: TextView
    private lateinit var enableButton: View

    private val isWeatherEnabled get() = _sharedPreferences.getBoolean("com.quavaren.wallaby.WEATHER_ENABLED", false)
    private val weatherConfig get() = (requireActivity() as MainCommonActivity).config.getAsJsonObject("weather")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        @Suppress("DEPRECATION")
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The host activity must implement PlayServicesSupportProvider, or attaching throws
        // ClassCastException.
        _playServicesSupportProvider = context as PlayServicesSupportProvider
        fusedLocationClient = context.fusedLocationClient
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        weatherText = TextView(context)
        enableButton = context.button(R.string.weather_enable, WeatherFragmentButtonClickListener(0, this))
        val forecast = Intent(Intent.ACTION_VIEW, Uri.parse(weatherConfig["forecast_url"].asString))
        return context.column(
            weatherText, enableButton,
            context.button(R.string.weather_forecast, WeatherFragmentIntentClickListener(this, 0, forecast))
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restores weather on a new view when the preference is already on, so the user does not
        // have to press enable again.
        if (isWeatherEnabled) enableWeather()
    }

    @Suppress("UNCHECKED_CAST")
    fun enableWeather() {
        enableButton.visibility = View.GONE
        // Asks for a location about every 600000 ms, which is ten minutes, at balanced power
        // accuracy.
        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 600_000).build()
        _playServicesSupportProvider.settingsClient
            .checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(request).build())
            .addOnCompleteListener(requireActivity(), WeatherFragmentLocationCompleteListener(this, request, 0) as OnCompleteListener<LocationSettingsResponse>)
    }

    fun disableWeather() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
        enableButton.visibility = View.VISIBLE
        weatherText.text = ""
    }

    fun onLocationChanged(location: Location) {
        // Stops updates before the request goes out, so each enableWeather leads to one weather
        // fetch.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        // The url config entry must be a format string with two slots; for example,
        // lat=%.1f&lon=%.1f with 12.34 and -6.78 gives lat=12.3&lon=-6.8. A missing url or
        // forecast_url entry throws when read.
        val url = weatherConfig["url"].asString.format(location.latitude, location.longitude)
        (requireActivity() as VolleyProvider).requestQueue.add(
            StringRequest(url, { weatherText.text = it }, { weatherText.text = "" })
        )
    }

    fun onOpened() {
        // isAdded guards callers that reach this while the fragment is detached, when
        // requireActivity would throw.
        if (isAdded && isWeatherEnabled) enableWeather()
    }

    fun onClosed() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}

package com.quavaren.wallaby;

import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * classId 0 handles the location settings check, any other value the last known location lookup.
 */
public final class WeatherFragmentLocationCompleteListener implements OnCompleteListener
{
    /**
     * 0 handles the settings check, which chains a listener with 1 for the last-location lookup.
     */
    public final int classId;
    public final WeatherFragment fragment;
    public final LocationRequest request;

    public WeatherFragmentLocationCompleteListener(WeatherFragment fragment, LocationRequest request, int classId)
    {
        this.classId = classId;
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public final void onComplete(Task task) {
        switch (classId) {
            case 0:
                WeatherFragment weatherFragment = this.fragment;
                LocationRequest locationRequest = this.request;
                weatherFragment.getClass();
                try {
                    // getResult(ApiException.class) rethrows a failed check as ApiException, so
                    // every failure lands in the catch block.
                    Log.d("WeatherFragment", "checkLocationSettings success: " + ((LocationSettingsResponse) ((Task<?>) task).getResult(ApiException.class)));
                    // When detached from an activity no lookup is made and weather is left as it
                    // is.
                    if (weatherFragment.getActivity() != null) {
                        // Last known location request
                        // Bound to the activity so the listener is dropped when the activity
                        // stops. The same request is passed on for the live-update fallback.
                        weatherFragment.fusedLocationClient.getLastLocation().addOnCompleteListener(weatherFragment.getActivity(), new WeatherFragmentLocationCompleteListener(weatherFragment, locationRequest, 1));
                    }
                } catch (ApiException e) {
                    Log.d("WeatherFragment", "checkLocationSettings failed", e);
                    int statusCode = e.getStatusCode();
                    // Only status 6 with a ResolvableApiException starts a resolution, and its
                    // result returns under request code 20149. Status 8502 is only logged. Every
                    // other failure, including a failed resolution start, disables weather.
                    if (statusCode != 6) {
                        if (statusCode == 8502) {
                            Log.d("WeatherFragment", "Change unavailable");
                        }
                    } else if (e instanceof ResolvableApiException) {
                        try {
                            weatherFragment._playServicesSupportProvider.startResolutionForResult(weatherFragment, (ResolvableApiException) e, 20149);
                            // Weather stays enabled while the resolution is pending.
                            return;
                        } catch (IntentSender.SendIntentException e2) {
                            Log.d("WeatherFragment", "Error while trying to resolve", e2);
                        }
                    }
                    weatherFragment.disableWeather();
                }
                return;
            default:
                WeatherFragment weatherFragment2 = this.fragment;
                LocationRequest locationRequest2 = this.request;
                // If the fragment is no longer resumed, the result is dropped and no updates are
                // requested.
                if (weatherFragment2.isResumed()) {
                    Location location = null;
                    if (task.isSuccessful()) {
                        location = (Location) task.getResult();
                        Log.d("WeatherFragment", "getLastLocation successful: " + location);
                        // Use the last location only if it is at most one hour old
                        if (location != null && location.getElapsedRealtimeNanos() + 3600000000000L >= SystemClock.elapsedRealtimeNanos()) {
                            weatherFragment2.onLocationChanged(location);
                            return;
                        }
                    } else {
                        Log.d("WeatherFragment", "getLastLocation failed", task.getException());
                    }
                    // Reached after a failure, a null location or a stale fix; live updates then
                    // go to locationCallback.
                    Log.d("WeatherFragment", "requesting location updates");
                    weatherFragment2.fusedLocationClient.requestLocationUpdates(locationRequest2, weatherFragment2.locationCallback, Looper.getMainLooper());
                    return;
                }
                return;
        }
    }
}

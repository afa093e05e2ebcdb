/*
 * Handles two chained Play services tasks for WeatherFragment. The location settings check, id 0,
 * chains a last-known-location lookup on success, handled by a new instance with id 1. The lookup
 * then either hands a recent fix to the fragment or starts continuous updates. The LocationRequest
 * given to the constructor is carried through both steps, so any updates use the same request
 * whose settings were checked. A failed settings check either starts a resolution or disables
 * weather.
 */
package com.quavaren.wallaby;

import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * classId 0 handles the location settings check, any other value the last known location lookup.
 */
public final class WeatherFragmentLocationCompleteListener implements OnCompleteListener
{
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
                try {
                    // getResult(ApiException.class) rethrows a failed check as ApiException, which
                    // lets the catch block read its status code.
                    Log.d("WeatherFragment", "checkLocationSettings success: " + ((Task<?>) task).getResult(ApiException.class));
                    // With no activity attached, no lookup is started and weather stays as it is.
                    if (fragment.getActivity() != null) {
                        // A listener registered with an activity is removed when that activity
                        // stops, so a late result after that is dropped.
                        fragment.fusedLocationClient.getLastLocation().addOnCompleteListener(fragment.getActivity(), new WeatherFragmentLocationCompleteListener(fragment, request, 1));
                    }
                } catch (ApiException e) {
                    Log.d("WeatherFragment", "checkLocationSettings failed", e);
                    int statusCode = e.getStatusCode();
                    // Only RESOLUTION_REQUIRED with a ResolvableApiException starts a resolution, and
                    // its result returns under request code 20149. SETTINGS_CHANGE_UNAVAILABLE is
                    // only logged. Every other failure, including a failed resolution start,
                    // disables weather.
                    if (statusCode != LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        if (statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                            Log.d("WeatherFragment", "Change unavailable");
                        }
                    } else if (e instanceof ResolvableApiException) {
                        try {
                            fragment._playServicesSupportProvider.startResolutionForResult(fragment, (ResolvableApiException) e, 20149);
                            // Returning here skips disableWeather, so weather stays enabled while
                            // the resolution is pending.
                            return;
                        } catch (IntentSender.SendIntentException e2) {
                            Log.d("WeatherFragment", "Error while trying to resolve", e2);
                        }
                    }
                    // Reached for every failure that did not start a resolution.
                    fragment.disableWeather();
                }
                return;
            default:
                // If the fragment is not resumed, the result is discarded and no updates are
                // requested.
                if (fragment.isResumed()) {
                    if (task.isSuccessful()) {
                        Location location = (Location) task.getResult();
                        Log.d("WeatherFragment", "getLastLocation successful: " + location);
                        // Use the last location only if it is at most one hour old
                        if (location != null && location.getElapsedRealtimeNanos() + 3600000000000L >= SystemClock.elapsedRealtimeNanos()) {
                            fragment.onLocationChanged(location);
                            return;
                        }
                    } else {
                        // A failed lookup falls through to requesting updates, just like a missing
                        // or stale fix.
                        Log.d("WeatherFragment", "getLastLocation failed", task.getException());
                    }
                    Log.d("WeatherFragment", "requesting location updates");
                    // Updates go to the fragment's locationCallback on the main thread.
                    fragment.fusedLocationClient.requestLocationUpdates(request, fragment.locationCallback, Looper.getMainLooper());
                    return;
                }
                return;
        }
    }
}

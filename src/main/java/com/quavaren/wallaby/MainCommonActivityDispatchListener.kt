/*
 * One callback object serves several unrelated results, and each callback casts the untyped target
 * to the type it expects. Activity results branch on the class id: id 1 updates a settings
 * fragment's push notification setting, and any other id handles a location permission result for
 * the audio player. Task completions check location settings for a directory fragment. Sleep timer
 * closes refresh the activity's label, and list selections post to the chosen handle. If the
 * target is the wrong type for the callback that runs, the cast throws.
 */
package com.quavaren.wallaby

import android.content.IntentSender
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.quavaren.wallaby.feature.AppSettingsCommon
import com.jacobsmedia.view.ListDialogFragment
import com.tylerbroadcasting.komahd.R

internal class MainCommonActivityDispatchListener(
    private val classId: Int,
    private val target: Any
) : ActivityResultCallback<Any?>, OnCompleteListener<Any>,
    SleepTimerDialogFragment.SleepTimerDialogCloseListener, ListDialogFragment.ListDialogFragmentListener {

    override fun onActivityResult(result: Any?) {
        when (classId) {
            1 -> {
                val fragment = target as AppSettingsCommonFragment
                // When true, push notifications are stored as "on". When false, push messaging is
                // turned off and the entry is removed, so the setting shows as unset.
                val value = result as Boolean
                if (value) {
                    fragment._settingValues[AppSettingsCommon.SettingType.PUSH_NOTIFICATIONS] = "on"
                } else {
                    fragment._featureSupport.setPushMessagingEnabled(false)
                    fragment._settingValues.remove(AppSettingsCommon.SettingType.PUSH_NOTIFICATIONS)
                }
                fragment._adapter.notifyDataSetChanged()
            }
            else -> {
                val fragment = target as AudioPlayerFragment
                val map = result as Map<*, *>
                // Location work goes on if any requested permission was granted. Only when none
                // were does it stop the request, mark permission as denied and play the stream
                // with the location check preroll.
                if (map.containsValue(true)) {
                    fragment.continueLocationUpdate()
                } else {
                    fragment.locationRequestActive = false
                    fragment.wasPermissionDenied = true
                    fragment.playStream(fragment.locationCheckPreroll)
                }
            }
        }
    }

    override fun onComplete(task: Task<Any>) {
        val fragment = target as LocationDirectoryFragment
        try {
            // getResult rethrows a failed task's ApiException, so a failed settings check is
            // handled in the catch below.
            task.getResult(ApiException::class.java)
            fragment._wasLocationServicesDisabled = false
            fragment.fusedLocationClient.requestLocationUpdates(
                fragment._locationRequest, fragment.locationCallback, Looper.getMainLooper()
            )
            fragment._googleMap?.isMyLocationEnabled = true
            if (fragment._updateOnMyLocationChange) {
                fragment._progress.visibility = View.VISIBLE
            }
        } catch (exception: ApiException) {
            Log.d("LocationDirectoryFragment", "checkLocationSettings Failed", exception)
            when (exception.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    // This flag allows only one resolution attempt. A later successful check
                    // clears it at the top of this method.
                    if (!fragment._wasLocationServicesDisabled) {
                        fragment._wasLocationServicesDisabled = true
                        try {
                            fragment._isResolvingError = true
                            fragment._playServicesSupportProvider.startResolutionForResult(
                                fragment,
                                exception as ResolvableApiException,
                                20148
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            Log.e(
                                "LocationDirectoryFragment",
                                "Unable to start location services resolution: ${e.message}", e
                            )
                        }
                    }
                }
                else -> {
                    Log.e("LocationDirectoryFragment", "Unable to resolve location settings issue")
                    fragment._wasLocationServicesDisabled = true
                }
            }
            // This runs after both failure branches, so the near-me view appears even when no
            // resolution was started.
            fragment.showNearMe()
        }
    }

    override fun onSleepTimerDialogClose() {
        val activity = target as MainCommonActivity
        activity.binding.nowPlayingSleepTimer.setText(
            if (activity._sharedPreferences.getInt("com.quavaren.wallaby.SLEEP_TIMER_SETTING", 0) == 0) {
                R.string.feature_sleep_timer_off
            } else {
                R.string.feature_sleep_timer_on
            }
        )
    }

    override fun onListItemSelected(fragment: ListDialogFragment, which: Int) {
        val postFragment = target as TwitterPostListFragment
        // which indexes the feature's handles directly, so it must fall within that list's bounds.
        postFragment.doPost(postFragment._feature._handles[which])
    }
}

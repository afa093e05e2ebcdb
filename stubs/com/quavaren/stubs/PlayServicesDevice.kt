/*
 * Stand-in for the device's Google Play services location, which needs a device: the
 * FusedLocationProviderClient and SettingsClient that the app uses, answering from a settable
 * location and settings status.
 */
package com.quavaren.stubs

import android.app.PendingIntent
import android.content.*
import android.location.Location
import android.provider.Settings
import com.google.android.gms.common.api.*
import com.google.android.gms.location.*
import com.google.android.gms.tasks.*
import java.lang.reflect.Proxy

object PlayServicesDevice {

    var location: Location? = null
    var settingsStatus = CommonStatusCodes.SUCCESS
    val callbacks = mutableListOf<LocationCallback>()

    fun moveTo(newLocation: Location) {
        location = newLocation
        callbacks.toList().forEach { it.onLocationResult(LocationResult.create(listOf(newLocation))) }
    }

    /**
     * Methods other than the three named throw UnsupportedOperationException in this stub, unlike
     * the real client; requestLocationUpdates ignores its request argument.
     */
    fun fusedLocationClient() = Proxy.newProxyInstance(
        FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)
    ) { _, method, args ->
        when (method.name) {
            "getLastLocation" -> Tasks.forResult(location)
            "requestLocationUpdates" -> Tasks.forResult(null).also { callbacks += args[1] as LocationCallback }
            "removeLocationUpdates" -> Tasks.forResult(null).also { callbacks -= args[0] as LocationCallback }
            else -> throw UnsupportedOperationException(method.name)
        }
    } as FusedLocationProviderClient

    fun settingsClient(context: Context) = object : SettingsClient {
        override fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
            when (settingsStatus) {
                CommonStatusCodes.SUCCESS -> Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status(settingsStatus), null)))
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> Tasks.forException(ResolvableApiException(Status(
                    settingsStatus, "location settings", PendingIntent.getActivity(
                        context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE
                    )
                )))
                else -> Tasks.forException(ApiException(Status(settingsStatus)))
            }

        // Always true in this stub; the real client reports the device's setting.
        override fun isGoogleLocationAccuracyEnabled(): Task<Boolean> = Tasks.forResult(true)

        override fun getApiKey() = throw UnsupportedOperationException("getApiKey")
    }
}

/*
 * When Airship is ready, reads each tag's stored boolean from SharedPreferences under a fixed
 * prefix plus the tag key, falling back to the tag's default opt-in. It then adds or removes that
 * tag on the channel and applies all the edits together at the end.
 */
package com.quavaren.wallaby.api

import android.content.SharedPreferences

import com.urbanairship.UAirship

/**
 * Applies the stored opt-in state of each tag to the Airship channel.
 */
class UrbanAirshipTagsCallback(
    private val tags: List<UrbanAirship.Tag>,
    private val preferences: SharedPreferences
) : UAirship.OnReadyCallback {

    override fun onAirshipReady(airship: UAirship) {
        val editor = airship.channel.editTags()
        for (tag in tags) {
            val subscribed = preferences.getBoolean(
                "com.quavaren.wallaby.URBAN_AIRSHIP_TAG." + tag._key,
                tag._defaultOptIn
            )
            if (subscribed) {
                editor.addTag(tag._key)
            } else {
                editor.removeTag(tag._key)
            }
        }
        // The tag changes made in the loop reach the channel only when this call runs.
        editor.apply()
    }
}

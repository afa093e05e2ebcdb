/*
 * Selecting this feature starts a login instead of showing a fragment, and does nothing without a
 * registration client.
 */
package com.quavaren.wallaby.feature

import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.quavaren.registration.RegistrationFeatureProvider

class Registration(json: JsonObject) : Feature(json) {
    override fun onSelected(activity: FragmentActivity?, featureSupport: FeatureSupportInterface) {
        (featureSupport as RegistrationFeatureProvider)._registrationClient?.login()
    }
}

/*
 * Describes an API that supplies a registration client for an activity and tells whether
 * registration shows at launch.
 */
package com.quavaren.wallaby.api

import androidx.fragment.app.FragmentActivity
import com.quavaren.registration.*
import com.quavaren.wallaby.feature.Registration

interface RegistrationApi {
    val showOnLaunch: Boolean

    fun getClient(activity: FragmentActivity, featureProvider: RegistrationFeatureProvider, registration: Registration?): RegistrationClient
}

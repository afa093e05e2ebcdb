/*
 * Lets features show a fragment and switch push messaging on or off.
 */
package com.quavaren.wallaby.feature

import androidx.fragment.app.Fragment

interface FeatureSupportInterface {
    fun showFeatureFragment(fragment: Fragment)
    fun setPushMessagingEnabled(enabled: Boolean)
}

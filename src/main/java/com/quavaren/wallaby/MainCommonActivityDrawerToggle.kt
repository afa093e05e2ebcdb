/*
 * Keeps the options menu and the weather fragment in step with the navigation drawer. The menu is
 * invalidated on each open and close, and the event is passed to the weather fragment when one
 * exists.
 */
package com.quavaren.wallaby

import android.app.Activity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.tylerbroadcasting.komahd.R

internal class MainCommonActivityDrawerToggle(
    private val activity: MainCommonActivity, mainActivity: Activity, drawerLayout: DrawerLayout
) : ActionBarDrawerToggle(mainActivity, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

    override fun onDrawerClosed(drawerView: View) {
        activity.supportInvalidateOptionsMenu()
        activity._weatherFragment?.onClosed()
    }

    override fun onDrawerOpened(drawerView: View) {
        activity.supportInvalidateOptionsMenu()
        activity._weatherFragment?.onOpened()

        // On open, the sleep timer label is refreshed only while it is visible, and a stored 0
        // reads as off.
        if (activity.binding.nowPlayingSleepTimer.visibility == View.VISIBLE) {
            activity.binding.nowPlayingSleepTimer.setText(
                if (activity._sharedPreferences.getInt("com.quavaren.wallaby.SLEEP_TIMER_SETTING", 0) == 0) {
                    R.string.feature_sleep_timer_off
                } else {
                    R.string.feature_sleep_timer_on
                }
            )
        }
    }
}

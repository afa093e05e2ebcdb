/*
 * Routes clicks on the main activity's controls by a fixed class id. Ids 0 and 1 toggle audio
 * playback, and 2 and 3 show now playing. Id 4 closes the drawer and opens the sleep timer dialog,
 * id 5 only closes the drawer, and any other id toggles the navigation drawer.
 */
package com.quavaren.wallaby

import android.view.View
import androidx.core.view.GravityCompat

internal class MainCommonActivityClickListener(
    private val classId: Int,
    private val activity: MainCommonActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (classId) {
            0 -> {
                if (activity.audioManager.isPlaying) {
                    activity.audioManager.stop()
                } else {
                    activity.audioManager.play()
                }
            }
            1 -> {
                if (activity.audioManager.isPlaying) {
                    activity.audioManager.stop()
                } else {
                    activity.audioManager.play()
                }
            }
            2 -> activity.showNowPlaying()
            3 -> activity.showNowPlaying()
            4 -> {
                activity.binding.drawerLayout.closeDrawer(GravityCompat.START)
                SleepTimerDialogFragment().also {
                    // The dispatch listener's close callback updates the activity's sleep timer
                    // label once the dialog closes, whatever id it is given.
                    it._closeListener = MainCommonActivityDispatchListener(0, activity)
                }.show(activity.supportFragmentManager, "sleep timer dialog")
            }
            5 -> activity.binding.drawerLayout.closeDrawer(GravityCompat.START)
            else -> {
                if (activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    activity.binding.drawerLayout.closeDrawer(GravityCompat.START)
                } else if (!activity._isRegistrationLoginActive) {
                    activity.binding.drawerLayout.openDrawer(GravityCompat.START)
                }
            }
        }
    }
}

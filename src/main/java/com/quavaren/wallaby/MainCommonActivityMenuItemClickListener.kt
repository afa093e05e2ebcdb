/*
 * Handles taps on navigation menu entries. It logs a menu click with the feature name, then either
 * clears the back stack for the home screen or lets the feature open itself. Finally it closes the
 * drawer and notifies every menu change listener.
 */
package com.quavaren.wallaby

import android.view.View
import android.widget.AdapterView
import androidx.core.view.GravityCompat
import com.quavaren.wallaby.feature.Feature

internal class MainCommonActivityMenuItemClickListener(private val activity: MainCommonActivity) : AdapterView.OnItemClickListener {

    /**
     * A null item at the position skips logging, navigation, closing the drawer and notifying
     * listeners.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        (activity._menuAdapter.getItem(position) as Feature?)?.also { feature ->
            activity.logEvent(EventTrackerInterface.EventType.MENU_CLICK, feature._name)
            if (feature._displayType == Feature.DisplayType.HOME_SCREEN) {
                activity.clearBackStack()
            } else {
                feature.onSelected(activity, activity)
            }
            activity.binding.drawerLayout.closeDrawer(GravityCompat.START)
            activity._menuChangeListeners.forEach {
                it.onMenuChange()
            }
        }
    }
}

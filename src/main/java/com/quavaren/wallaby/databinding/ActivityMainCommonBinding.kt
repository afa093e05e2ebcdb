/*
 * Finds the main activity's views in the inflated layout once and holds typed references to them.
 * Inflation uses no parent, and the root must be a DrawerLayout. Every id must exist, because
 * requireViewById throws IllegalArgumentException for a missing one.
 */
package com.quavaren.wallaby.databinding

import android.view.LayoutInflater
import android.widget.*
import androidx.drawerlayout.widget.DrawerLayout
import com.tylerbroadcasting.komahd.R

class ActivityMainCommonBinding private constructor(val root: DrawerLayout) {
    /**
     * The same object as root, exposed under a second name.
     */
    val drawerLayout = root
    val menuButton: Button = root.requireViewById(R.id.menuButton)
    val nowPlayingPlay: Button = root.requireViewById(R.id.nowPlayingPlay)
    val nowPlayingTitle: TextView = root.requireViewById(R.id.nowPlayingTitle)
    val drawerPlay: Button = root.requireViewById(R.id.drawerPlay)
    val drawerTitle: TextView = root.requireViewById(R.id.drawerTitle)
    val nowPlayingSleepTimer: TextView = root.requireViewById(R.id.nowPlayingSleepTimer)
    val drawerClose: Button = root.requireViewById(R.id.drawerClose)
    val drawerList: ListView = root.requireViewById(R.id.drawerList)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityMainCommonBinding(inflater.inflate(R.layout.activity_main_common, null, false) as DrawerLayout)
    }
}

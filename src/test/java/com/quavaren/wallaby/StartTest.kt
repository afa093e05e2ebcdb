package com.quavaren.wallaby

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 1, and the README's start command: prints the drawer menu and the now-playing texts. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun start() {
        val activity = Robolectric.setupActivity(MainCommonActivity::class.java)
        val b = activity.binding
        val menu = (0 until b.drawerList.count).map { b.drawerList.getItemAtPosition(it).toString() }
        println("menu: $menu\nnow playing: ${b.nowPlayingTitle.text} | ${b.nowPlayingSleepTimer.text}")
        assertEquals(activity.config.getAsJsonArray("features").map { it.asJsonObject["name"].asString }, menu)
        assertEquals("Listen to KOMA HD", b.nowPlayingTitle.text.toString())
        assertEquals("Sleep timer: off", b.nowPlayingSleepTimer.text.toString())
    }
}

/*
 * Controls stream playback by sending play or stop intents to MediaService. It keeps a local
 * playing flag and a newest-first list of played titles, and runs a main-thread sleep timer that
 * stops playback and clears the saved timer setting.
 */
package com.quavaren.media

import android.content.*
import android.net.Uri
import android.os.*
import android.preference.PreferenceManager
import com.quavaren.media.service.MediaService

class AudioManager(private val context: Context, private val streamUrl: String, val title: String) {

    var isPlaying = false
        private set
    val recentlyPlayed = mutableListOf<String>()
    private val handler = Handler(Looper.getMainLooper())
    private val sleep = Runnable {
        stop()
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt("com.quavaren.wallaby.SLEEP_TIMER_SETTING", 0).apply()
    }

    fun play() {
        context.startService(Intent(MediaService.ACTION_PLAY, Uri.parse(streamUrl), context, MediaService::class.java))
        isPlaying = true
        recentlyPlayed.add(0, title)
    }

    fun stop() {
        context.startService(Intent(MediaService.ACTION_STOP, null, context, MediaService::class.java))
        isPlaying = false
    }

    fun setSleepTimer(minutes: Int) {
        handler.removeCallbacks(sleep)
        // Each call replaces any earlier timer, and 0 or less only cancels it; for example, 30
        // minutes posts after 1,800,000 ms.
        if (minutes > 0) handler.postDelayed(sleep, minutes * 60_000L)
    }
}

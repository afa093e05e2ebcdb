/*
 * Plays the video at the launching intent's data URI full screen in a VideoView with standard
 * media controls, starting at once.
 */
package com.jacobsmedia.activity

import android.app.Activity
import android.os.Bundle
import android.widget.*

class VideoPlayerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = VideoView(this)
        video.setMediaController(MediaController(this))
        video.setVideoURI(intent.data)
        setContentView(video)
        video.start()
    }
}

/*
 * Plays one stream at a time with MediaPlayer. Each start command releases the current player; a
 * play intent then prepares a new one asynchronously and starts it once ready, and any other
 * intent stops the service. The service binds to MediaCompanionService on creation and unbinds on
 * destruction.
 */
package com.quavaren.media.service

import android.app.Service
import android.content.*
import android.media.MediaPlayer
import android.os.IBinder
import com.quavaren.media.companion.MediaCompanionService

class MediaService : Service() {

    @JvmField var _mediaCompanionService: MediaCompanionService? = null
    @JvmField var _companionServiceConnection: ServiceConnection? = null
    private var player: MediaPlayer? = null

    override fun onCreate() {
        super.onCreate()
        _companionServiceConnection = MediaServiceConnection(this).also {
            bindService(Intent(this, MediaCompanionService::class.java), it, BIND_AUTO_CREATE)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Releasing first lets a new play request replace the current stream and silences a stop
        // request before the service stops.
        player?.release()
        player = null
        if (intent?.action == ACTION_PLAY) {
            player = MediaPlayer().apply {
                setDataSource(this@MediaService, intent.data!!)
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
        } else {
            stopSelf()
        }
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        player?.release()
        _companionServiceConnection?.let { unbindService(it) }
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val ACTION_PLAY = "com.quavaren.media.PLAY"
        const val ACTION_STOP = "com.quavaren.media.STOP"
    }
}

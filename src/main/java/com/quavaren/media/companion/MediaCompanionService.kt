/*
 * Bindable service whose binder returns the service instance itself; subclasses may override
 * onBoundToMediaService, which by default only logs.
 */
package com.quavaren.media.companion

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.util.Log

open class MediaCompanionService : Service() {

    inner class MediaCompanionBinder : Binder() {
        fun getService() = this@MediaCompanionService
    }

    override fun onBind(intent: Intent?) = MediaCompanionBinder()

    open fun onBoundToMediaService() {
        Log.d("MediaCompanionService", "bound to MediaService")
    }
}

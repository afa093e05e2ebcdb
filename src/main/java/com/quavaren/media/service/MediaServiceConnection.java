/*
 * Links a MediaService to a bound MediaCompanionService. On connect, it stores the companion in
 * the media service and registers the media service as metadata listener if the companion supports
 * metadata, then notifies the companion. On disconnect, it removes that listener and clears the
 * stored companion and connection.
 */
package com.quavaren.media.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.quavaren.media.companion.MediaCompanionService;
import com.quavaren.media.companion.MetadataProvider;

class MediaServiceConnection implements ServiceConnection {

    private final MediaService mediaService;

    MediaServiceConnection(MediaService mediaService) {
        this.mediaService = mediaService;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("MediaService", "onServiceConnected mediaCompanionService");
        // The cast throws ClassCastException if the binder is not a MediaCompanionBinder.
        MediaCompanionService mediaCompanionService = ((MediaCompanionService.MediaCompanionBinder) service).getService();
        mediaService._mediaCompanionService = mediaCompanionService;

        if (mediaCompanionService instanceof MetadataProvider) ((MetadataProvider) mediaCompanionService).setMetadataListener(mediaService);

        // Called after the field and listener are set, so both are in place when the companion is
        // notified.
        mediaService._mediaCompanionService.onBoundToMediaService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d("MediaService", "onServiceDisconnected mediaCompanionService");

        MediaCompanionService mediaCompanionService = mediaService._mediaCompanionService;
        // The listener is removed before the field is nulled, since the companion reference comes
        // from that field.
        if (mediaCompanionService instanceof MetadataProvider) ((MetadataProvider) mediaCompanionService).setMetadataListener(null);
        mediaService._mediaCompanionService = null;
        mediaService._companionServiceConnection = null;
    }
}

/*
 * Contract for receiving a MediaService, or null, as metadata listener.
 */
package com.quavaren.media.companion

import com.quavaren.media.service.MediaService

interface MetadataProvider {
    fun setMetadataListener(listener: MediaService?)
}

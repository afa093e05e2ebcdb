package com.quavaren.media.companion

interface MetadataProvider {
    fun setMetadataListener()
}

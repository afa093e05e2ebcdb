/*
 * Record media settings from JSON. Example links are optional; saving photos defaults to on and
 * saving videos to off.
 */
package com.quavaren.wallaby.feature

import com.google.gson.JsonObject

class RecordMedia(json: JsonObject) : Feature(json) {
    @JvmField val _videoExample: String? = json["video_example"]?.asString
    @JvmField val _photoExample: String? = json["photo_example"]?.asString
    @JvmField val _savePhotos = json["save_photos"]?.asBoolean ?: true
    @JvmField val _saveVideos = json["save_videos"]?.asBoolean ?: false
}

/*
 * Reads a Twitter feature's handles array and post URL from its JSON config.
 */
package com.quavaren.wallaby.feature

import com.google.gson.JsonObject

class Twitter(json: JsonObject) : Feature(json) {
    @JvmField val _handles: List<String> = json.getAsJsonArray("handles").map { it.asString }
    val postUrl: String = json["post_url"].asString
}

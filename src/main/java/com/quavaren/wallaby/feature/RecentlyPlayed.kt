/*
 * Feature of type recently_played that adds nothing to Feature.
 */
package com.quavaren.wallaby.feature

import com.google.gson.JsonObject

class RecentlyPlayed(json: JsonObject) : Feature(json)

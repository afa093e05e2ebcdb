/*
 * Parses the config's "tags" array into Tag objects. Entries that are not objects, lack "key" or
 * "display", or hold values of the wrong type are dropped without error. A missing or non-array
 * "tags" value gives an empty list.
 */
package com.quavaren.wallaby.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Urban Airship API
 */
open class UrbanAirship(jsonObject: JsonObject) :
    Api(ApiType.URBAN_AIRSHIP, jsonObject) {

    /**
     * Nothing here sets _isSubscribed from _defaultOptIn, so it starts false.
     */
    open class Tag(
        val _key: String,
        val _display: String,
        val _defaultOptIn: Boolean
    ) {
        var _isSubscribed : Boolean = false
    }

    open val _tags: List<Tag> = (jsonObject.get("tags") as? JsonArray)
        ?.mapNotNull {
            // Gson's asJsonObject throws for any element that is not an object, and each such
            // element is mapped to null and dropped.
            try {
                it.asJsonObject
            } catch (err: IllegalStateException) {
                null
            } catch (err: ClassCastException) {
                null
            }
        }
        ?.mapNotNull { json ->
            try {
                if (json.has("key") && json.has("display")) {
                    // "long" is only read; a value that isn't a string skips the tag
                    if (json.has("long")) json["long"].asString
                    // A tag is opted in by default. Only the exact, case-sensitive value "off"
                    // turns it off, so "OFF" still gives true.
                    Tag(
                        json["key"].asString,
                        json["display"].asString,
                        !json.has("opt-in")
                                || !"off".equals(json["opt-in"].asString)
                    )
                } else {
                    null
                }
            } catch(err: IllegalStateException) {
                // Gson's accessors throw these exceptions when a value has the wrong shape, for
                // example an object or null read as a string; the entry is then skipped.
                null
            } catch (err: ClassCastException) {
                null
            } catch (err: UnsupportedOperationException) {
                null
            }
        }
        ?: emptyList()

    }

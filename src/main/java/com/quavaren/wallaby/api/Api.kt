/*
 * Wraps one API's JSON settings. create picks the subclass from the type field and returns null
 * for unknown or missing types. The setting readers ignore keys that are missing or whose values
 * are not primitives.
 */
package com.quavaren.wallaby.api

import com.google.gson.JsonObject

enum class ApiType { OAUTH, URBAN_AIRSHIP }

abstract class Api(val type: ApiType, private val jsonObject: JsonObject) {

    fun getSettingString(name: String): String? = jsonObject[name]?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * A primitive string is read by Gson's boolean parsing, so only a value equal to true,
     * ignoring case, gives true.
     */
    fun getSettingsBoolean(name: String, default: Boolean) =
        jsonObject[name]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: default

    companion object {
        fun create(jsonObject: JsonObject): Api? = when (jsonObject["type"]?.asString) {
            "oauth" -> OAuth(jsonObject)
            "urban_airship" -> UrbanAirship(jsonObject)
            else -> null
        }
    }
}

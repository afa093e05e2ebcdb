/*
 * Settings feature; broadcastSettingChange tells only this app's receivers a setting's type name
 * and new boolean value. A null context sends nothing.
 */
package com.quavaren.wallaby.feature

import android.content.*
import com.google.gson.JsonObject

class AppSettingsCommon(json: JsonObject) : Feature(json) {

    enum class SettingType { PUSH_NOTIFICATIONS, WEATHER }

    companion object {
        const val ACTION_SETTING_CHANGE = "com.quavaren.wallaby.SETTING_CHANGE"

        @JvmStatic
        fun broadcastSettingChange(context: Context?, type: SettingType, value: Boolean) {
            context?.sendBroadcast(
                Intent(ACTION_SETTING_CHANGE).setPackage(context.packageName)
                    .putExtra("type", type.name).putExtra("value", value)
            )
        }
    }
}

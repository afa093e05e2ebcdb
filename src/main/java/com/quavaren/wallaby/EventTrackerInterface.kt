/*
 * Contract for logging a named menu or button click event.
 */
package com.quavaren.wallaby

interface EventTrackerInterface {
    enum class EventType { MENU_CLICK, BUTTON_CLICK }

    fun logEvent(type: EventType, name: String)
}

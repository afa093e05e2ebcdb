/*
 * Tab container navigation settings read from JSON, each with its own default when missing:
 * height, position, colors, style, what a tab shows, the starting tab and whether the first tab is
 * hidden.
 */
package com.quavaren.wallaby.feature

import com.google.gson.JsonObject

class TabContainer(json: JsonObject) : Feature(json) {
    val navHeight = json["nav_height"]?.asInt ?: 0
    val navAtTop = json["nav_at_top"]?.asBoolean ?: false
    /**
     * Missing colors default to 0, and so do missing heights, styles and child indexes.
     */
    val navBackgroundColor = color(json, "nav_background_color", 0)
    val navStyle = json["nav_style"]?.asInt ?: 0
    val navSelectionColor = color(json, "nav_selection_color", 0)
    val isImageShown = json["image_shown"]?.asBoolean ?: false
    val isImageScaleFill = json["image_scale_fill"]?.asBoolean ?: false
    val isTextShown = json["text_shown"]?.asBoolean ?: true
    val initialChildIndex = json["initial_child_index"]?.asInt ?: 0
    val isFirstChildHidden = json["first_child_hidden"]?.asBoolean ?: false
}

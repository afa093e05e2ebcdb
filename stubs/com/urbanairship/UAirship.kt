/*
 * Stand-in for the Urban Airship push SDK, which no registry serves: one airship, ready at once,
 * whose channel keeps its tags in memory.
 */
package com.urbanairship

class UAirship private constructor() {

    fun interface OnReadyCallback {
        fun onAirshipReady(airship: UAirship)
    }

    class Channel {
        val tags = mutableSetOf<String>()

        fun editTags() = TagEditor(this)
    }

    class TagEditor(private val channel: Channel) {
        private val added = mutableSetOf<String>()
        private val removed = mutableSetOf<String>()

        fun addTag(tag: String) = apply { added += tag; removed -= tag }

        fun removeTag(tag: String) = apply { removed += tag; added -= tag }

        fun apply() {
            channel.tags -= removed
            channel.tags += added
        }
    }

    val channel = Channel()

    companion object {
        private val airship = UAirship()

        @JvmStatic
        fun shared(callback: OnReadyCallback) = callback.onAirshipReady(airship)

        @JvmStatic
        fun shared() = airship
    }
}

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

    /** Collects tag changes; the channel sees them on apply. */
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

        /** Runs the callback once the airship is ready, which here is at once. */
        @JvmStatic
        fun shared(callback: OnReadyCallback) = callback.onAirshipReady(airship)

        @JvmStatic
        fun shared() = airship
    }
}

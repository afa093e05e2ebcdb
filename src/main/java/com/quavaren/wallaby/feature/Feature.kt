/*
 * Builds the app's feature tree from JSON. The constructor reads every field at once, and contents
 * recursively creates child features through create, which picks a subclass from the type string.
 * fragmentForContainer maps the same type to a fragment class, instantiates it through its
 * no-argument constructor, and puts this feature, its contents and the scroller flag into its
 * arguments. Parceling writes only the JSON text; CREATOR parses it back through create, so the
 * subclass is chosen again on the other side.
 */
package com.quavaren.wallaby.feature

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.*
import androidx.fragment.app.*
import com.google.gson.*
import com.quavaren.registration.OAuthLoyaltyFragment
import com.quavaren.wallaby.*

open class Feature(val json: JsonObject) : Parcelable, Comparable<Feature> {

    enum class DisplayType { STANDARD, HOME_SCREEN, FULL_SCREEN }

    class Colors(json: JsonObject?) {
        /**
         * The selected state comes first because a ColorStateList uses the first state set that
         * matches; the empty set matches everything else.
         */
        val buttonText = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(color(json, "button_text_selected", Color.BLACK), color(json, "button_text", Color.DKGRAY))
        )
    }

    // A feature without a name string fails to construct.
    @JvmField val _name: String = json["name"].asString
    val name get() = _name
    val order = json["order"]?.asInt ?: 0
    val image: String? = json["image"]?.asString
    // The value must exactly match an enum constant such as HOME_SCREEN, or valueOf throws; a
    // missing key gives STANDARD.
    @JvmField val _displayType = displayType("display_type")
    @JvmField val _detailDisplayType = displayType("detail_display_type")
    val colors = Colors(json.getAsJsonObject("colors"))
    // Children are built recursively, and a missing contents array gives an empty list.
    val contents: List<Feature> = json.getAsJsonArray("contents")?.map { create(it.asJsonObject) }.orEmpty()

    private fun displayType(key: String) = json[key]?.let { DisplayType.valueOf(it.asString) } ?: DisplayType.STANDARD

    open fun fragmentForContainer(featureSupport: FeatureSupportInterface, isInScroller: Boolean): Fragment =
        (FRAGMENTS[json["type"].asString]?.getDeclaredConstructor()?.newInstance() ?: EmptyFeatureFragment()).apply {
            arguments = Bundle().apply {
                putParcelable(FEATURE, this@Feature)
                // putParcelableArrayList requires an ArrayList, so the list is copied into one.
                putParcelableArrayList(CONTENTS, ArrayList(contents))
                putBoolean(IS_IN_SCROLLER, isInScroller)
            }
        }

    open fun onSelected(activity: FragmentActivity?, featureSupport: FeatureSupportInterface) =
        featureSupport.showFeatureFragment(fragmentForContainer(featureSupport, false))

    // Sorting is by order only, and features with equal order compare as 0.
    override fun compareTo(other: Feature) = order.compareTo(other.order)

    override fun toString() = _name

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(json.toString())

    companion object {
        const val FEATURE = "com.quavaren.wallaby.FEATURE"
        const val CONTENTS = "com.quavaren.wallaby.CONTENTS"
        const val IS_IN_SCROLLER = "com.quavaren.wallaby.IS_IN_SCROLLER"

        private val FRAGMENTS = mapOf(
            "list" to ListFeatureFragment::class.java,
            "grid" to ButtonContainerFragment::class.java,
            "tab_container" to TabContainerFragment::class.java,
            "facebook" to FacebookPostListFragment::class.java,
            "twitter" to TwitterPostListFragment::class.java,
            "recently_played" to RecentlyPlayedFragment::class.java,
            "location_directory" to LocationDirectoryFragment::class.java,
            "record_audio" to RecordAudioFragment::class.java,
            "record_media" to RecordMediaFragment::class.java,
            "settings" to AppSettingsCommonFragment::class.java,
            "loyalty" to OAuthLoyaltyFragment::class.java,
        )

        // Only these six types get a subclass; every other type, including list and grid, becomes
        // a plain Feature.
        fun create(json: JsonObject): Feature = when (json["type"].asString) {
            "tab_container" -> TabContainer(json)
            "recently_played" -> RecentlyPlayed(json)
            "record_media" -> RecordMedia(json)
            "twitter" -> Twitter(json)
            "registration" -> Registration(json)
            "settings" -> AppSettingsCommon(json)
            else -> Feature(json)
        }

        // Accepts the color formats that Color.parseColor knows, such as #FF0000 for opaque red;
        // an unknown format throws, and a missing key or object gives the default.
        internal fun color(json: JsonObject?, key: String, default: Int) =
            json?.get(key)?.let { Color.parseColor(it.asString) } ?: default

        @JvmField
        val CREATOR = object : Parcelable.Creator<Feature> {
            override fun createFromParcel(source: Parcel) = create(JsonParser.parseString(source.readString()).asJsonObject)
            override fun newArray(size: Int) = arrayOfNulls<Feature>(size)
        }
    }
}

package com.quavaren.wallaby

import java.util.Arrays
import java.util.Random
import java.util.function.Function
import java.util.stream.Collectors
import com.tylerbroadcasting.komahd.R

/**
 * Builds an example phrase: "app" gives the app format, any other title has each of its words
 * transformed and is put into a randomly chosen format.
 */
internal class MainCommonActivityTitleFormatter(
    private val activity: MainCommonActivity, private val name: String,
    private val ids: IntArray, private val random: Random
) : Function<String?, String?> {

    override fun apply(track: String?): String {
        return if ("app" == track) {
            activity.getString(R.string.action_example_app_format, name)
        } else {
            // Splits on runs of whitespace and drops trailing empties. A leading space still gives
            // an empty first word, and a null track throws.
            val phrase = Arrays.stream(track!!.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                .map(MainCommonActivityWordTransform())
                .collect(Collectors.joining(" "))
            // Picks a format uniformly from ids. ids must not be empty or nextInt throws.
            activity.getString(ids[random.nextInt(ids.size)], name, phrase)
        }
    }
}

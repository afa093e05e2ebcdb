/*
 * Turns the first character of a word into title case and leaves the rest unchanged.
 */
package com.quavaren.wallaby

import java.util.function.Function

internal class MainCommonActivityWordTransform : Function<String, String> {
    override fun apply(word: String) = word.replaceFirstChar { it.titlecase() }
}

/*
 * Replacements run one after another in map order, so later keys also match earlier output.
 */
package com.solrivia.ktx

fun String.nullIfEmpty(): String? = ifEmpty { null }

fun String.replace(replacements: Map<String, String>): String {
    var cleanedStr = this
    for ((key, value) in replacements) {
        cleanedStr = cleanedStr.replace(key, value, ignoreCase = false)
    }
    return cleanedStr
}

/*
 * Holds an app's name, version and bundle identifier; every field may be null.
 */
package com.solrivia.bidservice

data class AppData(
    val name: String? = null,
    val version: String? = null,
    val bundle: String? = null
)

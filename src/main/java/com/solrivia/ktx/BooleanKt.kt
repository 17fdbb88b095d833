/*
 * Maps a Boolean to 1 for true, and to null or 0 for false.
 */
package com.solrivia.ktx

val Boolean.oneOrNull
    get() = if (this) 1 else null

val Boolean.int
    get() = if (this) 1 else 0

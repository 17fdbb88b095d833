package com.solrivia.credentials

import java.util.Date

/**
 * openDate stays private. getOpenDate truncates it to seconds, so 1999 ms gives "1".
 */
data class CredentialsRequest(val formats: List<String>, private val openDate: Date) {
    // Open date as whole seconds since the epoch
    fun getOpenDate(): String = (openDate.time / 1000).toString()
}

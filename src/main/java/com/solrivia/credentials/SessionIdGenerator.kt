package com.solrivia.credentials

import java.util.UUID

object SessionIdGenerator {
    /** The provider ids in order, then a random part, so each call starts a new session. */
    fun generateSessionId(ids: List<Int>): String =
        (ids.map { it.toString() } + UUID.randomUUID().toString()).joinToString("-")
}

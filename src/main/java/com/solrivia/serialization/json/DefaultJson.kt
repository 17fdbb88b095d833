/*
 * Supplies one lazily built, shared Json setup that tolerates unknown input keys.
 */
package com.solrivia.serialization.json

import kotlinx.serialization.json.Json

val DefaultJson: Json by lazy {
    Json {
        ignoreUnknownKeys = true
        useAlternativeNames = false
        encodeDefaults = true
        // Null properties are left out of output, even though defaults are written.
        explicitNulls = false
    }
}

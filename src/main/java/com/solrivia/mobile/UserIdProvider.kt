/*
 * Returns a persistent user id: cached in memory after the first call, otherwise read from the
 * "targeting" preferences, or created as a random UUID and saved.
 */
package com.solrivia.mobile

import android.content.Context
import java.util.UUID

object UserIdProvider {
    private var userId: String? = null

    fun getUserId(context: Context): String {
        userId?.let { return it }

        val prefs = context.applicationContext.getSharedPreferences("targeting", Context.MODE_PRIVATE)
        val savedId = prefs.getString("user_id", null)
        val id = if (savedId == null) {
            UUID.randomUUID().toString().also {
                // apply writes asynchronously; the in-memory cache serves later calls.
                prefs.edit().putString("user_id", it).apply()
            }
        } else {
            savedId
        }

        userId = id
        return id
    }
}

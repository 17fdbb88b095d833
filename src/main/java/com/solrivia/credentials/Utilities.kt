/*
 * Stores strings in one private SharedPreferences file, caching the preferences and a single
 * editor after first use. It also keeps a persisted first-open time saved as whole seconds.
 */
package com.solrivia.credentials

import android.content.Context
import android.content.SharedPreferences

import java.util.Date

internal object Utilities {
	private var sp: SharedPreferences? = null
	private var sed: SharedPreferences.Editor? = null

	private fun getSharedPreferences(context: Context): SharedPreferences? {
		if (sp == null) {
			sp = context.applicationContext.getSharedPreferences("provider_params_data", Context.MODE_PRIVATE)
		}
		return sp
	}

	fun saveStringLocalData(context: Context, name: String, value: String?) {
		if (sed == null) {
			sed = getSharedPreferences(context)?.edit()
		}
		if (value == null) {
			sed?.remove(name)
		} else {
			sed?.putString(name, value)
		}
		// commit writes synchronously, and a null value removes the key instead of storing it.
		sed?.commit()
	}

	fun readStringLocalData(context: Context, name: String): String? {
		// A missing key returns an empty string rather than null.
		return getSharedPreferences(context)?.getString(name, "")
	}

	private fun getOpenDate(context: Context): String? {
		return readStringLocalData(context, "open_date")
	}

	private fun saveOpenDate(context: Context, timestamp: String?) {
		saveStringLocalData(context, "open_date", timestamp)
	}

	/**
	 * Saves the current time when nothing or an unparsable value is stored. For example, a stored
	 * "5" gives Date(5000).
	 */
	fun getOpenDate2(context: Context): Date {
		val getOpenDate = getOpenDate(context)
		return if (getOpenDate.isNullOrEmpty()) {
			val date = Date()
			saveOpenDate(context, java.lang.String.valueOf(date.time / 1000))
			date
		} else {
			try {
				val l = getOpenDate.toLong() * 1000
				Date(l)
			} catch (e: Throwable) {
				val date = Date()
				saveOpenDate(context, java.lang.String.valueOf(date.time / 1000))
				date
			}
		}
	}
}

/*
 * Reads the app's display label, version name and package name from the Android package manager
 * and returns them as one AppData record, with the package name used as the bundle.
 */
package com.solrivia.bidservice

import android.content.Context
import android.content.pm.PackageManager

class AndroidAppDataService(private val context: Context) : AppDataService {

    override fun getAppData(): AppData {
        // Values read before a failure are kept; the rest stay at their defaults
        var name = "(unknown)"
        var version: String? = null
        var packageName: String? = null
        try {
            packageName = context.packageName
            val pm: PackageManager = context.packageManager
            val ai = pm.getApplicationInfo(packageName, 0)

            name = pm.getApplicationLabel(ai).toString()
            // The versionName itself may be null, so version can stay null even when every lookup
            // succeeds.
            version = pm.getPackageInfo(packageName, 0).versionName
        } catch (e: Throwable) {
        }
        return AppData(name = name, version = version, bundle = packageName)
    }
}

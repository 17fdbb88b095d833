package com.appharbr.sdk.engine.lifecycle

import android.app.Activity

object ForegroundActivityManager {
    /** True when the activity's class is one of the named classes. */
    @JvmStatic
    fun isActivityInList(activity: Activity, classNames: List<String>): Boolean =
        classNames.contains(activity.javaClass.name)
}

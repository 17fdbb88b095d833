/*
 * Sends each message to android.util.Log under one tag; the method picks the priority, and the
 * throwable overloads add the stack trace.
 */
package p.haeg.adsdk

import android.util.Log

/** The SDK's log, under one tag. */
object ErrorLogger {
    private const val TAG = "AdSentry"

    @JvmStatic
    fun logError(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    /**
     * Unlike logException, a throwable logged here goes out as a warning, not an error.
     */
    @JvmStatic
    fun log(throwable: Throwable) {
        Log.w(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }
}

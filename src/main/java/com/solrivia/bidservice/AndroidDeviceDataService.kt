package com.solrivia.bidservice

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.view.Display
import android.view.WindowManager
import android.webkit.WebSettings
import android.preference.PreferenceManager
import com.solrivia.ktx.nullIfEmpty
import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolder
import com.solrivia.mobile.legacy.LogUtil
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.Locale
import javax.inject.Inject

class AndroidDeviceDataService @Inject constructor(
    private val context: Context,
    private val lastRefreshIpTimestampHolder: LastRefreshIpTimestampHolder
) : DeviceDataService {

    /**
     * Retrieves the display for the current context.
     * For API level 30 and above, it gets the display from the activity context.
     * For older APIs, it uses the window manager's default display.
     */
    private val display: Display? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        (context as? Activity)?.display
    } else {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay
    }

    /**
     * Collects device data including screen metrics,
     * hardware information, network details, and privacy-related data.
     *
     * @return DeviceData containing device-specific information
     */
    override suspend fun getDeviceData(): DeviceData {
        // Calculate display metrics
        val point = Point()
        // The display is null for a non-Activity context on API 30+. The point then stays 0x0, and
        // that is reported as the screen size.
        display?.getRealSize(point)

        // Get telephony manager for network information
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Read IAB TCF and GPP signals from SharedPreferences
        // "IABTCF_gdprApplies" -> Int (0 or 1)
        // "IABTCF_TCString" -> String
        // "IABTCF_PurposeConsents" -> String
        // "IABGPP_HDR_GppString" -> String
        // "IABGPP_GppSID" -> underscore- or comma-separated String
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        // The contains check is needed because getInt returns the -1 default for a missing key.
        // Any stored value other than 0 or 1 also becomes null.
        val gdprApplies: Int? = if (prefs.contains(KEY_TCF_GDPR_APPLIES)) {
            prefs.getInt(KEY_TCF_GDPR_APPLIES, -1).takeIf { it == 0 || it == 1 }
        } else null

        val tcfTcString: String? = prefs.getString(KEY_TCF_TC_STRING, null)
        val tcfPurposeConsents: String? = prefs.getString(KEY_TCF_PURPOSE_CONSENTS, null)

        val gppString: String? = prefs.getString(KEY_GPP_STRING, null)
        // Entries that don't parse are dropped, so " 7, 8 ,x" gives [7, 8]. An empty result
        // becomes null rather than an empty list.
        val gppSid: List<Int>? = prefs.getString(KEY_GPP_SID, null)?.split(",", "_")?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.isNotEmpty() }
        val usPrivacyString: String? = prefs.getString(KEY_US_PRIVACY, null)

        var advertisingId: String? = null
        var limitAdTracking: Boolean? = null
        // Any exception leaves both advertisingId and limitAdTracking null, and only its message
        // is logged. The device data is still returned.
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
                .also {
                    advertisingId = it.id
                    limitAdTracking = it.isLimitAdTrackingEnabled
                }
        } catch (e: Exception) {
            LogUtil.error(TAG, e.message.orEmpty())
        }
        return DeviceData(
            pxRatio = context.resources.displayMetrics.density,
            width = point.x,
            height = point.y,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            hardware = Build.HARDWARE,
            os = "android",
            osVersion = Build.VERSION.RELEASE,
            language = Locale.getDefault().language,
            userAgent = WebSettings.getDefaultUserAgent(context),
            mccMnc = getMccMnc(telephonyManager)?.nullIfEmpty(),
            carrier = telephonyManager.networkOperatorName,
            connectionType = getConnectionType(),
            adId = advertisingId,
            limitAdTrackingEnabled = limitAdTracking,
            lastTimeRefreshIpTimestamp = lastRefreshIpTimestampHolder.getCurrentTimeMillis(),
            iabusPrivacy = usPrivacyString,
            gdprApplies = gdprApplies,
            tcString = tcfTcString,
            purposeConsents = tcfPurposeConsents,
            gppString = gppString,
            gppSid = gppSid
        )
    }

    /**
     * These are dp values from the configuration, not the real pixel size that getDeviceData
     * reports.
     */
    override fun getScreenVirtualWidthAndHeight(): Pair<Int, Int> {
        val config = context.resources.configuration
        val width = config.screenWidthDp
        val height = config.screenHeightDp
        return Pair(width, height)
    }

    /**
     * Retrieves the Mobile Country Code and Mobile Network Code from the telephony manager.
     *
     * @param telephonyManager The telephony manager to query
     * @return MCC-MNC string or null if unavailable
     */
    private fun getMccMnc(telephonyManager: TelephonyManager): String? {
        val allMNCs = telephonyManager.networkOperator
        // networkOperator is the 3-digit MCC followed by the MNC, so "310260" gives "310-260".
        // Three or fewer characters give null.
        return if (allMNCs.isNotEmpty() && allMNCs.length > 3) {
            val mcc = allMNCs.substring(0, 3)
            val mnc = allMNCs.substring(3)
            "$mcc-$mnc"
        } else null
    }

    /**
     * Determines the connection type of the device.
     * Mobile network types map to the cellular code, any other connected network to the WiFi code.
     *
     * @return Integer representing connection type or null
     */
    private fun getConnectionType(): Int? {
        val connectivityManager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // The permission is checked first, so without ACCESS_NETWORK_STATE the connection type is
        // null and no network query is made.
        val networkInfo = if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            connectivityManager.activeNetworkInfo
        } else null

        return when {
            // No network info or no connection gives null. Past this branch networkInfo is
            // non-null and connected.
            networkInfo?.isConnected != true -> null
            // Every mobile subtype maps to the cellular code. Any other connected type, including
            // ethernet or VPN, is reported as WiFi.
            networkInfo.type == ConnectivityManager.TYPE_MOBILE ||
            networkInfo.type == ConnectivityManager.TYPE_MOBILE_DUN ||
            networkInfo.type == ConnectivityManager.TYPE_MOBILE_HIPRI ||
            networkInfo.type == ConnectivityManager.TYPE_MOBILE_MMS ||
            networkInfo.type == ConnectivityManager.TYPE_MOBILE_SUPL -> CONNECTION_TYPE_CELL_UNKNOWN_G
            else -> CONNECTION_TYPE_WIFI
        }
    }

    companion object {
        const val TAG = "AndroidDeviceDataService"
        const val CONNECTION_TYPE_WIFI = 2
        const val CONNECTION_TYPE_CELL_UNKNOWN_G = 3

        // Standard IAB TCF keys used by CMPs that write to SharedPreferences
        const val KEY_TCF_GDPR_APPLIES = "IABTCF_gdprApplies"
        const val KEY_TCF_TC_STRING = "IABTCF_TCString"
        const val KEY_TCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"

        // GPP keys
        const val KEY_GPP_STRING = "IABGPP_HDR_GppString"
        const val KEY_GPP_SID = "IABGPP_GppSID"

        // U.S. Privacy String (CCPA)
        const val KEY_US_PRIVACY = "IABUSPrivacy_String"
    }
}

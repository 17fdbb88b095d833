package p.haeg.adsdk

/** Keys of the reflective lookups whose found path is cached; UNCACHEABLE searches afresh each time. */
enum class AdCacheType {
    GAM_REWARDED_INTERSTITIAL_CID,
    MYTARGET_INTERSTITIAL_MRAID_WV,
    GAM_NATIVE_JSON,
    GAM_BANNER,
    BIGO_REWARDED_OBJECT,
    BIGO_MEDIATOR_OBJECT,
    BIGO_BANNER_OBJECT,
    NIMBUS_MRAID_BANNER_WV,
    UNITY_BANNER_CID,
    UNITY_BANNER_TAG,
    ADMOB_REWARDED_AUDIO_TRACK,
    ADMOB_REWARDED_WEBVIEW,
    UNCACHEABLE
}

enum class AdFormatType { UNKNOWN }

/** How a creative is made: an HTML page or the network's plain data. */
enum class AdDataKind { HTML, NORMAL }

enum class NativeAdKind { NATIVE_VAST, NATIVE_AD, REWARDED_AD_HTML }

/** The parts of an ad's content that params carry and handlers enrich. */
enum class AdContentType { TAG, HTML }

enum class MediaType { VIDEO }

/** What happens to one ad, as published on its event bus. */
enum class EventType {
    ON_AD_CLICKED,
    ON_PARAMS_READY,
    ON_AD_BLOCKED,
    ON_EXPANDABLE_BANNER_DATA_READY,
    ON_AD_PLAYER_DATA_READY,
    ON_PLAYER_DURATION_READY,
    BEFORE_AD_FORCE_CLOSED_TIME_LIMIT
}

enum class ReportType { MRAID_EXPAND, SDK_EXCEPTION }

enum class CommandType { DEBUG }

enum class HttpMethod { GET }

/** A request's outcome; FAILURE_AND_STOP means the server refuses this SDK key and loading stops. */
enum class RequestStatus { SUCCESS, FAILURE, FAILURE_AND_STOP }

/** How the remote config treats an ad network; anything but NORMAL leaves its ads unanalysed. */
enum class NetworkState(private val code: Int) {
    NORMAL(0),
    EXCLUDED(1);

    fun getValue(): Int = code

    companion object {
        @JvmStatic
        fun fromValue(value: Int): NetworkState = entries.firstOrNull { it.code == value } ?: NORMAL
    }
}

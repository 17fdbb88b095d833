/*
 * Watches ad lifecycle events and, when an ad is about to be force-closed before its player was
 * seen or its duration reported, captures the foreground activity's view tree as JSON and passes
 * it to performAction. The handlers registered in fillEventsData only set synchronized state: the
 * params, the block flag, player presence and duration readiness. beforeAdForceClose reads that
 * state, builds the JSON on the main thread, then launches performAction separately. prepareAction
 * sends non-null data as a DEBUG command with the stored params, or calls finish once the ad is
 * blocked.
 */
package p.haeg.adsdk

import android.app.Activity
import android.content.res.Resources
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.ForegroundActivityManager

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

internal class AdViewInspector(
    private val coroutineScope: CoroutineScope,
    private var eventBus: EventBus?,
    private val classNameList: List<String>,
    private var playerMuter: PlayerMuter?,
    private var adFormat: AdFormat,
) : AdEventProcessor() {

    override fun fillEventsData() {
        eventsData.add(EventData<Any?>(EventType.ON_PARAMS_READY) {
            onParamsReady(it as Params?)
        })
        eventsData.add(EventData<Any?>(EventType.ON_AD_BLOCKED) {
            onAdBlocked(it as Array<AdBlockReason>?)
        })
        // Player events are subscribed only for a real muter; with SilentPlayerMuter the
        // force-close snapshot is never triggered.
        if (playerMuter !is SilentPlayerMuter) {
            eventsData.add(EventData<Any?>(EventType.ON_AD_PLAYER_DATA_READY) { onPlayerDataReady(it) })
            eventsData.add(EventData<Any?>(EventType.ON_PLAYER_DURATION_READY) {
                onPlayerDurationReady(
                    it as Long?
                )
            })
            eventsData.add(EventData<Any?>(EventType.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT) {
                beforeAdForceClose(
                    it as Activity?
                )
            })
        }
    }

    private var durationReady = false
    private var adPresent = false
    private var params: Params? = null

    /**
     * Reflects the latest non-null block reasons; while true, prepareAction finishes instead of
     * sending.
     */
    private val adBlocked = AtomicBoolean(false)

    @Synchronized
    fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        // A null array leaves the earlier block state unchanged.
        reasons?.let {
            // An allowed reason set clears an earlier block, so the flag can go back to false.
            adBlocked.set(!BlockReasonUtils.isAllowed(reasons))
        }
    }

    @Synchronized
    private fun onParamsReady(params: Params?) {
        this.params = params
    }

    @Synchronized
    override fun stop() {
        releaseResources()
    }

    @Synchronized
    override fun releaseResources() {
        finish()
        // Params are cleared after finish, so any later prepareAction drops its data.
        clearParams()
    }

    @Synchronized
    private fun onPlayerDurationReady(duration: Long?) {
        // Only the event's arrival matters; the duration value, even null, is ignored.
        durationReady = true
    }

    override fun <T> prepareAction(data: Any?, onResult: ((T) -> Unit)?) {
        logDebugAction(data)
    }

    @Synchronized
    private fun logDebugAction(data: Any?) {
        when {
            // The block check comes first, so a blocked ad finishes even when data is null.
            adBlocked.get() -> {
                finish()
            }

            data == null -> {
                return
            }

            else -> {
                // Without params from ON_PARAMS_READY, or after release, the data is silently
                // dropped.
                params?.let {
                    CommandSender.send(CommandType.DEBUG, data.toString(), Params(it))
                }
            }
        }
    }

    @Synchronized
    private fun onPlayerDataReady(ad: Any?) {
        // Any non-null payload counts as a present player.
        this.adPresent = ad != null
    }

    @Synchronized
    private fun clearParams() {
        params = null
    }

    @Synchronized
    private fun beforeAdForceClose(activity: Activity?) {
        activity?.let {
            // Snapshot only for activities whose class is in classNameList, and only if the player
            // or its duration was never reported.
            if (
                ForegroundActivityManager.isActivityInList(it, classNameList)
                && (!adPresent || !durationReady)
            ) {
                BackgroundRunner.run {
                    // Views are read on the main thread; performAction then runs in its own launch
                    // on the global scope, using that scope's dispatcher rather than Main.
                    AppGlobals.scope().launch(Dispatchers.Main) {
                        val json = buildViewTreeJson(it)
                        AppGlobals.scope().launch {
                            performAction(json)
                        }
                    }
                }
            }
        }
    }

    // Serializes the activity's view hierarchy, tagging views that look like video players.
    @Synchronized
    fun buildViewTreeJson(activity: Activity, maxDepth: Int = 25): String {
        val rootView: View = activity.window.decorView.rootView
        // Deepest level visited, reported in the metadata; the root is level 0.
        var actualMaxDepthReached = 0

        fun getNodeDetails(view: View, level: Int): JSONObject {
            if (level > actualMaxDepthReached) actualMaxDepthReached = level

            val className = view.javaClass.name
            // Views with no id get no_id, and an id missing from resources gets id_not_found
            // instead of throwing.
            val viewId = try {
                if (view.id != View.NO_ID && view.resources != null) {
                    view.resources.getResourceEntryName(view.id)
                } else "no_id"
            } catch (e: Resources.NotFoundException) {
                "id_not_found"
            }

            // The first match wins: framework view types, then known player classes by reflection,
            // then package substrings, then loose name matches. A class named MyPlayerViewHolder,
            // for example, falls through to Potential Custom PlayerView.
            val playerType: String? = when {
                view is TextureView -> "PLAYER ENGINE: TextureView"
                view is SurfaceView -> "PLAYER ENGINE: SurfaceView"
                view is VideoView -> "NATIVE: VideoView"
                view is WebView -> "WEBVIEW"

                isClassInstance(view, "androidx.media3.ui.PlayerView") -> "MEDIA3: PlayerView"
                isClassInstance(view, "androidx.media3.ui.PlayerControlView") -> "MEDIA3: ControlView"
                isClassInstance(view, "com.google.android.exoplayer2.ui.PlayerView") -> "EXOPLAYER2: PlayerView"
                isClassInstance(view, "com.google.android.exoplayer2.ui.StyledPlayerView") -> "EXOPLAYER2: StyledPlayerView"
                isClassInstance(view, "com.google.android.exoplayer2.ui.SimpleExoPlayerView") -> "EXOPLAYER2: Legacy PlayerView"

                className.contains("org.videolan.libvlc") -> "VLC_ANDROID: Core Layout"
                className.contains("com.google.android.youtube.player") -> "YOUTUBE_SDK: PlayerView"

                className.contains("PlayerView", ignoreCase = true) -> "FUZZY MATCH: Potential Custom PlayerView"
                className.contains("VideoView", ignoreCase = true) -> "FUZZY MATCH: Potential Custom VideoView"
                className.contains("VideoContainer", ignoreCase = true) -> "FUZZY MATCH: Video Layout Frame"

                else -> null
            }

            val location = IntArray(2)
            // Screen coordinates, so x and y include window and status bar offsets.
            view.getLocationOnScreen(location)

            val visibilityString = when (view.visibility) {
                View.VISIBLE -> "VISIBLE"
                View.INVISIBLE -> "INVISIBLE"
                View.GONE -> "GONE"
                else -> "UNKNOWN"
            }
            val nodeDetails = JSONObject().apply {
                put("id", viewId)
                put("level", level)

                if (playerType != null) {
                    put("playerType", playerType)
                }

                put("x", location[0])
                put("y", location[1])
                put("width", view.width)
                put("height", view.height)
                put("visibility", visibilityString)
                put("alpha", view.alpha)
                put("isShown", view.isShown)
            }

            // Recursion stops at maxDepth; with the default 25, views at level 25 are listed
            // without children. Empty groups get no children key.
            if (level < maxDepth && view is ViewGroup) {
                if (view.childCount > 0) {
                    val childrenArray = JSONArray()
                    for (i in 0 until view.childCount) {
                        childrenArray.put(getNodeDetails(view.getChildAt(i), level + 1))
                    }
                    nodeDetails.put("children", childrenArray)
                }
            }

            // Each node is wrapped as a one-key object keyed by the view's class name.
            return JSONObject().apply {
                put(className, nodeDetails)
            }
        }

        val rootNode = getNodeDetails(rootView, 0)

        val masterJson = JSONObject().apply {
            val metadata = JSONObject().apply {
                put("maxDepthLimit", maxDepth)
                put("actualMaxDepthReached", actualMaxDepthReached)
            }
            put("metadata", metadata)
            put("tree", rootNode)
        }

        // Indented by two spaces.
        return masterJson.toString(2)
    }

    /**
     * Class.forName runs again for every view checked; a player library absent from the app just
     * yields false.
     */
    private fun isClassInstance(view: View, targetClassName: String): Boolean {
        return try {
            val targetClass = Class.forName(targetClassName)
            targetClass.isInstance(view)
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    override fun create(onDoneCallback: () -> Unit): AdEventProcessor? {
        return super.create(onDoneCallback)
    }
}

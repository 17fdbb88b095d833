/*
 * Builds expandable-banner expand data for banner ads, decides whether a user click belongs to it,
 * and reports it with the ad's params. Click, params-ready, blocked and expand-data events arrive
 * through the handlers registered in fillEventsData. They share the click atomics, expandData,
 * readyParams and the pending queue, with most mutators marked @Synchronized. An expand is
 * finalized at once after a recent click, or else by a timer after the 1-second window.
 * prepareAction either reports the current data or hands queued blocked expands to tasks.
 */
package p.haeg.adsdk

import android.os.SystemClock
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal class ExpandController(
    private val scope: CoroutineScope,
    private val adFormat: AdFormat
) : AdEventProcessor() {

    private var readyParams: AdParams? = null
    private var expandData: JSONObject? = null
    private var expandJob: Job? = null

    // 1-second window in milliseconds
    private val clickWindowMs = 1_000L
    /**
     * elapsedRealtime of the latest click; 0 means no click since the last reset.
     */
    private val clickTimeMs = AtomicLong(0L)
    private val userClicked = AtomicBoolean(false)
    /**
     * Gap from click to expand-data arrival, computed once; any positive value makes
     * updateClickedState skip until resetExpandState zeroes it.
     */
    private val clickDelayMs = AtomicLong(0L)

    // Expands whose args are marked as blocked, kept in arrival order
    private val pendingExpands: MutableList<JSONObject> = mutableListOf()

    /** Only create processor for BANNER when expandable flow enabled. */
    override fun create(
        onDoneCallback: (() -> Unit)
    ): AdEventProcessor? = if (adFormat == AdFormat.BANNER && AdSdkRegistry.getSettings()
            .isExpandableBannerEnabled()
    ) {
        // For any other format, or with the flag off, create returns null and no handlers run.
        super.create(onDoneCallback)
    } else {
        null
    }

    /**
     * Registers handlers for clicks, ready params, blocked ads and
     * expandable banner data.
     */
    override fun fillEventsData() {
        eventsData.add(EventData(EventType.ON_AD_CLICKED, ::onAdClicked))
        eventsData.add(EventData(EventType.ON_PARAMS_READY, ::onParamsReady))
        eventsData.add(EventData(EventType.ON_AD_BLOCKED, ::onAdBlocked))
        eventsData.add(EventData(EventType.ON_EXPANDABLE_BANNER_DATA_READY, ::onExpandableBannerDataReady))
    }

    private fun onAdClicked(clicked: Boolean?) {
        // Any non-null value, including false, is recorded as a click.
        clicked?.let {
            // Record that the user clicked at this time.
            userClicked.set(true)
            clickTimeMs.set(SystemClock.elapsedRealtime())
        }
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        // The block reasons are ignored; any block releases all state.
        stop()
    }

    @Synchronized
    private fun onParamsReady(p: AdParams?) {
        p ?: return

        readyParams = p

        // A completed timer means the window already ran out before params existed, so finalizing
        // again lets the data be reported now.
        val waitingExpand = expandJob?.isCompleted == true
        val clicked = userClicked.get()

        if (waitingExpand || clicked) {
            expandJob?.cancel()
            finalizeExpand()
        }
    }

    @Synchronized
    private fun onExpandableBannerDataReady(jsonData: JSONObject?) {
        background {
            jsonData ?: return@background
            val url = jsonData.optString("url", "")
            val type = jsonData.optString("type", "")
            val args = jsonData.optJSONObject("args")
            expandData = JSONObject().apply {
                put("expand_url", url)
                put("args", args)
                put("type", type)
                put("html", readyParams?.html())
            }

            // Runs before the click decision, so the queued copy holds no user_clicked flag.
            queueExpandData(expandData)

            updateClickedState()
            // A click inside the window finalizes at once, cancelling any pending timer.
            if (userClicked.get()) {
                expandJob?.cancel()
                finalizeExpand()
            } else if (expandJob == null) {
                // With no click, the expand is finalized after the window with user_clicked false.
                expandJob = scope.launch {
                    delay(clickWindowMs)
                    if (isActive == true) {
                        finalizeExpand()
                    }
                }
            } else if (expandJob?.isCompleted == true) {
                // The timer already fired earlier, so finalize directly.
                finalizeExpand()
            }
        }
    }

    @Synchronized
    private fun finalizeExpand() {
        putHtmlIntoData()
        putUserClicked()
        performAction()
    }

    @Synchronized
    private fun queueExpandData(expandData: JSONObject?) {
        val shouldBlockExpand = background {
            isBlockedExpand(expandData)
        }
        // Only expands whose args carry blocked=true are queued; a null or false result returns
        // here.
        if (shouldBlockExpand != true) return
        expandData?.let {
            // A string round trip makes a separate copy, so later puts of html or user_clicked on
            // expandData do not change the queued entry.
            pendingExpands.add(JSONObject(it.toString()))
        }
    }

    private fun isBlockedExpand(data: JSONObject?): Boolean =
        data?.optJSONObject("args")?.optBoolean("blocked", false) == true

    private fun updateClickedState() {
        if (clickDelayMs.get() > 0) return

        // Example: click at 5_000 ms and data at 5_600 ms gives 600 ≤ 1_000, so clicked; data at
        // 6_200 ms gives 1_200, not clicked. With no click the value is the whole uptime and
        // hasClick is false.
        clickDelayMs.set(SystemClock.elapsedRealtime() - clickTimeMs.get())

        val hasClick = clickTimeMs.get() > 0L
        // Was the click within the click window before the expand data arrived?
        userClicked.set(hasClick && clickDelayMs.get() <= clickWindowMs)
    }

    /** Append HTML snapshot into expandData if available. */
    private fun putHtmlIntoData() {
        // A blank or missing html keeps the snapshot taken when expandData was built.
        readyParams?.html()?.takeIf { s -> s.isNotBlank() }?.let { html ->
            expandData?.put("html", html)
        }
    }

    /** Append user clicked snapshot into expandData. */
    private fun putUserClicked() {
        expandData?.put("user_clicked", userClicked.get())
    }

    override fun <T> prepareAction(data: Any?, onResult: ((T) -> Unit)?) {
        // Nothing is reported once finished, or before params are ready.
        if (!finished.get()) {
            readyParams?.let { adParams ->
                if (pendingExpands.isNotEmpty() && AdSdkRegistry.getSettings().isBlockedExpandReportEnabled()
                ) {
                    // The current expand is reported here only if it is not itself blocked;
                    // blocked ones go out through the flush.
                    expandData?.takeUnless(::isBlockedExpand)
                        ?.let { data ->
                            EventReporter.report(ReportType.MRAID_EXPAND, data.toString(), AdParams(adParams))
                        }
                    flushPendingExpands(adParams)
                } else {
                    expandData?.let { data ->
                        EventReporter.report(ReportType.MRAID_EXPAND, data.toString(), AdParams(adParams))
                        resetExpandState()
                    }
                }
            }
        }
    }

    private fun flushPendingExpands(adParams: AdParams) {
        // Read before resetExpandState clears the flag.
        val wasUserClicked = userClicked.get()
        resetExpandState()
        // The entries are copied and the list cleared under the lock, so the coroutine on another
        // scope works on its own copy and hands every entry to a task.
        val toFlush = synchronized(this) { pendingExpands.toList().also { pendingExpands.clear() } }
        // Runs on the global scope, so cancelling the controller's scope does not stop the flush.
        AppGlobals.scope().launch {
            toFlush.forEach { expandData ->
                TaskLauncher.execute(ExpandTask(adParams, expandData, wasUserClicked))
            }
        }
    }

    @Synchronized
    private fun resetExpandState() {
        clickDelayMs.set(0)
        clickTimeMs.set(0)
        userClicked.set(false)
        expandJob?.cancel()
        expandJob = null
        // Dropping expandData means a later prepareAction reports nothing until new expand data
        // arrives.
        expandData = null
    }

    @Synchronized
    override fun releaseResources() {
        finish()
        // With readyParams null, prepareAction has nothing to report.
        readyParams = null
        pendingExpands.clear()
        resetExpandState()
    }

    override fun stop() {
        releaseResources()
    }
}

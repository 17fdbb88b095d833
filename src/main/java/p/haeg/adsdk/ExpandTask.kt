package p.haeg.adsdk

import org.json.JSONObject

/** Reports one expand of an expandable banner, with whether the user had clicked. */
class ExpandTask(
    private val adParams: AdParams,
    private val expandData: JSONObject,
    private val userClicked: Boolean
) : Runnable {
    override fun run() {
        expandData.put("user_clicked", userClicked)
        EventReporter.report(ReportType.MRAID_EXPAND, expandData.toString(), AdParams(adParams))
    }
}

/** Runs tasks off the caller's thread. */
object TaskLauncher {
    fun execute(task: Runnable) {
        BackgroundRunner.run { task.run() }
    }
}

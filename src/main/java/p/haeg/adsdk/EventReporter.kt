package p.haeg.adsdk

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reports to the SDK's back end. The upload to the report server is not part of this SDK's code here:
 * reports are logged and kept in [sent], in order.
 */
object EventReporter {
    val sent = CopyOnWriteArrayList<Pair<ReportType, String>>()

    fun report(type: ReportType, data: String, params: AdParams) {
        sent.add(type to data)
        ErrorLogger.debug("Report $type for ${params.partnerID}: $data")
    }
}

/** Reports an exception the SDK caught. */
object ErrorReporter2 {
    fun exception(throwable: Throwable, tag: String, type: ReportType, name: String, params: AdParams?) {
        EventReporter.report(type, "$tag/$name: $throwable", params ?: AdParams())
    }
}

/**
 * Sends commands to the SDK's back end; as with [EventReporter], they are logged and kept in [sent].
 */
object CommandSender {
    val sent = CopyOnWriteArrayList<Pair<CommandType, String>>()

    fun send(type: CommandType, data: String, params: Params) {
        sent.add(type to data)
        ErrorLogger.debug("Command $type for ${params.partnerID}")
    }
}

package com.solrivia

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.solrivia.mobile.InitParams
import com.solrivia.mobile.Initialization
import com.solrivia.mobile.SolriviaMobile
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import com.solrivia.stubserver.SolriviaServer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The data the stand-in servers start with, and the waits the tests need. */
object SolriviaTestSupport {

    private fun providers(cpv: Double) =
        """{"providers":[{"id":50,"name":"Solrivia","publisherId":"pub-1","credentials":{"bidfloor":1.0},"cpv":$cpv}]}"""

    /** Floors: 1.0 with the fee (cpv 0.2) gives 1.25 for each format. */
    val CREDENTIALS = """{"status":"ok","ip":"198.51.100.7","country_alpha3":"USA","use_bidfloor_cache":0,""" +
        """"banner":${providers(0.2)},"interstitial":${providers(0.2)},"reward":${providers(0.2)},"native":${providers(0.2)}}"""

    fun bid(price: Double, adm: String, server: String) = """{"id":"resp-1","seatbid":[{"bid":[{"id":"b1","impid":"1",""" +
        """"price":$price,"w":320,"h":50,"adm":${org.json.JSONObject.quote(adm)},""" +
        """"nurl":"$server/win?p=${'$'}{AUCTION_PRICE}","burl":"$server/bill?p=${'$'}{AUCTION_PRICE}"}]}]}"""

    fun html(server: String) = """<html><body><a href="$server/landing">Pizza</a></body></html>"""

    fun nativeAdm(server: String) = """{"native":{"assets":[{"title":{"text":"Pizza Palace"}},""" +
        """{"img":{"type":1,"url":"$server/icon.png"}},{"img":{"type":3,"url":"$server/main.png"}},""" +
        """{"data":{"type":2,"value":"Hot words"}},{"data":{"type":12,"value":"Install"}},{"data":{"type":1,"value":"Fenritro"}}],""" +
        """"link":{"url":"$server/landing","clicktrackers":["$server/click?p=${'$'}{AUCTION_PRICE}"]},""" +
        """"eventtrackers":[{"url":"$server/imp?p=${'$'}{AUCTION_PRICE}"}]}}"""

    /** Starts the stand-in with the credentials and the bid made for its address, then the SDK. */
    fun startSdk(context: Context, bidJson: (String) -> String?): SolriviaServer {
        resetSdk()
        val server = startServer(mapOf("/sdk/v4/credentials" to CREDENTIALS))
        bidJson(server.url())?.let { server.answer("/bid", it) }
        SolriviaMobile.init(context, InitParams()) {}
        waitFor("init") { SolriviaMobile.isInitialized }
        return server
    }

    /** Starts a stand-in with these answers and points every Solrivia host at it. */
    fun startServer(answers: Map<String, String>): SolriviaServer =
        SolriviaServer.start(answers).also { System.setProperty("solrivia.server", it.url()) }

    /** Forgets the SDK state that a process keeps between starts. */
    fun resetSdk() {
        CredentialsHolder.credentialsResponse = null
        Initialization.solriviaMobileComponent = null
        SolriviaMobile.initDeferred = null
        System.clearProperty("solrivia.server")
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** The queued SDK logs (JSON) in the SDK's SQLite queue. */
    fun queuedLogs(): List<String> {
        val path = RuntimeEnvironment.getApplication().getDatabasePath("Log")
        if (!path.exists()) return emptyList()
        return SQLiteDatabase.openDatabase(path.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("select content from log", null).use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
            }
        }
    }
}

package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdDataType

/** What an ad is, and how it is told apart: its format, data, creative identifier and mediator. */
interface AdIdentifierProvider {
    fun getFormat(): AdFormatType
    fun getDataType(): AdDataType
    fun onTag(tag: String?)
    fun isValid(adParams: AdParams?): Boolean
    fun isEnabled(): Boolean
    fun getFallback(): AdFallback?
    fun shouldRetry(): Boolean
    fun release()
    fun getIdentifier(source: Any?): String?
    fun getContext(): AdSdk
}

/** What to show in place of an ad that is taken away. */
interface AdFallback

/** A source of an ad's params. */
fun interface ParamsSource {
    fun getParams(): AdParams?
}

/** An ad placement the engine manages. */
interface AdInstance {
    fun onActivityResumed(activity: android.app.Activity?)
    fun onTagChanged(tag: String?)
    fun isValid(): Boolean
    fun getFormat(): AdFormatType
    fun checkParams(params: Params?): Boolean
    fun getName(): String?
    fun getDataType(): AdDataType
    fun getContainer(): android.view.ViewGroup?
    fun getId(): String?
    fun release()
    fun getPlacement(): String?
    fun getFallback(): AdFallback?
    fun isReady(): Boolean
}

package p.haeg.adsdk

/** The version of the loaded wrapper script and the app's SDK key. */
object JsVersionHolder {
    @Volatile
    private var version = ""

    @Volatile
    private var key = ""

    fun getVersion(): String = version

    fun setVersion(version: String) {
        this.version = version
    }

    fun currentKey(): String = key

    internal fun setKey(key: String) {
        this.key = key
    }
}

package p.haeg.adsdk

/** Runs the block; what it throws is logged, not passed on. */
fun catcher(block: () -> Unit) {
    BackgroundRunner.runSafely(block)
}

/** The value under the key, or null when it is missing or cannot be read. */
fun org.json.JSONObject.getValueSafe(key: String): Any? = BackgroundRunner.runSafely { opt(key) }

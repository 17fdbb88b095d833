package p.haeg.adsdk

/** Where a remote file is kept: its file name, its last-update key and its exists flag. */
data class WrapperStorageKeys(
    val wrapperPrefKey: String,
    val lastUpdatePrefKey: String,
    val existsPrefKey: String
)

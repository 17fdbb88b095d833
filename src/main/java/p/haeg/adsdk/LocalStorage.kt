package p.haeg.adsdk

import android.content.Context
import android.content.SharedPreferences
import com.appharbr.sdk.engine.AppHarbr
import java.io.File

/** The SDK's flags in the app's preferences and its downloaded files in the app's files folder. */
class LocalStorage private constructor(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("adsentry", Context.MODE_PRIVATE)
    private val folder = File(context.filesDir, "adsentry")

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    /** Stores numbers, flags and text under their own type; anything else as text. */
    fun putValue(key: String, value: Any) {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> prefs.edit().putInt(key, value).apply()
            is Long -> putLong(key, value)
            is Float -> prefs.edit().putFloat(key, value).apply()
            is Double -> prefs.edit().putFloat(key, value.toFloat()).apply()
            else -> putString(key, value.toString())
        }
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    /** The file's text, or "" when its exists flag is off or it cannot be read (the flag is then cleared). */
    fun readFile(fileName: String, existsKey: String): String {
        if (!getBoolean(existsKey, false)) return ""
        return try {
            File(folder, fileName).readText()
        } catch (e: Exception) {
            putBoolean(existsKey, false)
            ""
        }
    }

    /** Writes the file and sets its exists flag. */
    fun writeFile(fileName: String, existsKey: String, data: String) {
        folder.mkdirs()
        File(folder, fileName).writeText(data)
        putBoolean(existsKey, true)
    }

    fun deleteFile(fileName: String, existsKey: String) {
        File(folder, fileName).delete()
        putBoolean(existsKey, false)
    }

    companion object {
        @Volatile
        private var instance: LocalStorage? = null

        /** Needs the context the app initialized the SDK with; a new context gets a new instance. */
        fun getInstance(): LocalStorage = synchronized(this) {
            val context = checkNotNull(AppHarbr.getContext()) { "AppHarbr is not initialized" }
            instance?.takeIf { it.context === context } ?: LocalStorage(context).also { instance = it }
        }
    }
}

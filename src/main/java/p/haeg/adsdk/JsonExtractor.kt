package p.haeg.adsdk

import org.json.JSONObject
import java.lang.reflect.Modifier

/** Finds the JSON an ad object keeps as text, and walks a path of keys in it. */
object JsonExtractor {
    /**
     * Looks within the depth for the text field named [me] (any field, when me is null) whose text is
     * a JSON object, then follows [keys] into it.
     */
    fun extract(type: AdCacheType, obj: Any?, me: String?, keys: List<String>, md: Int): JSONObject? {
        val text = if (me != null) {
            findNamed(obj, me, md)
        } else {
            AdCacheLookup.lookup(type, obj, "{", false, 2, md)?.value
        } ?: return null
        var json = BackgroundRunner.runSafely { JSONObject(text) } ?: return null
        for (key in keys) {
            json = json.optJSONObject(key) ?: return null
        }
        return json
    }

    private fun findNamed(obj: Any?, name: String, md: Int): String? {
        if (obj == null) return null
        (FieldReader.readField(obj, name, String::class.java) as? String)?.let { return it }
        if (md <= 0) return null
        var clazz: Class<*>? = obj.javaClass
        while (clazz != null && !clazz.name.startsWith("java.") && !clazz.name.startsWith("android.")) {
            for (field in clazz.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.type.isPrimitive || field.type == String::class.java) continue
                val value = BackgroundRunner.runSafely { field.isAccessible = true; field.get(obj) }
                findNamed(value, name, md - 1)?.let { return it }
            }
            clazz = clazz.superclass
        }
        return null
    }
}

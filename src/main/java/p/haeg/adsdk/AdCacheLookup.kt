package p.haeg.adsdk

import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap

/** Finds a text value inside an ad object. */
object AdCacheLookup {
    /**
     * The first text field within the depth that contains the key (equals it, when exact) and is at
     * least ml characters long; null when there is none.
     */
    @JvmStatic
    fun lookup(type: AdCacheType, obj: Any?, key: String, exact: Boolean, ml: Int, md: Int): AdapterHolder<String>? =
        find(obj, md, Collections.newSetFromMap(IdentityHashMap())) { text ->
            text.length >= ml && if (exact) text == key else text.contains(key)
        }?.let { AdapterHolder(it) }

    private fun find(obj: Any?, depth: Int, seen: MutableSet<Any>, match: (String) -> Boolean): String? {
        if (obj == null || depth < 0 || !seen.add(obj)) return null
        if (obj is String) return obj.takeIf(match)
        var clazz: Class<*>? = obj.javaClass
        while (clazz != null && !clazz.name.startsWith("java.") && !clazz.name.startsWith("android.")) {
            for (field in clazz.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.type.isPrimitive) continue
                val value = BackgroundRunner.runSafely { field.isAccessible = true; field.get(obj) }
                find(value, if (value is String) depth else depth - 1, seen, match)?.let { return it }
            }
            clazz = clazz.superclass
        }
        return null
    }
}

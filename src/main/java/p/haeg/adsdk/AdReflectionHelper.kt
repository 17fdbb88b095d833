package p.haeg.adsdk

import android.view.ViewGroup
import com.ironsource.mediationsdk.AbstractAdapter
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds an ad network's objects inside the objects a mediator hands over, by searching their fields
 * to a given depth (the "md" of the remote config). Depth 0 looks at the object and its own fields;
 * each further level goes one field deeper. Collections, maps, arrays and a view's children count as
 * the fields of the object that holds them. The platform's own classes are matched but not entered.
 */
object AdReflectionHelper {
    private const val DEFAULT_DEPTH = 3
    private val pathCache = ConcurrentHashMap<AdCacheType, List<String>>()

    /** The first object of the given class found within the depth, or null. */
    fun <T> findByType(baseClass: Class<T>, clientAdView: Any?, md: Int?): T? =
        search(clientAdView, md ?: DEFAULT_DEPTH, IdentityHashMap(), mutableListOf()) {
            baseClass.isInstance(it)
        }?.let { baseClass.cast(it.first) }

    /**
     * Like [findByType], but the path of fields found for a cache type is kept and tried first the
     * next time; UNCACHEABLE always searches afresh.
     */
    fun <T> findCachedByType(cacheType: AdCacheType, clazz: Class<T>, obj: Any?, md: Int?): T? {
        if (obj == null) return null
        pathCache[cacheType]?.let { path ->
            followPath(obj, path)?.takeIf { clazz.isInstance(it) }?.let { return clazz.cast(it) }
        }
        val found = search(obj, md ?: DEFAULT_DEPTH, IdentityHashMap(), mutableListOf()) {
            clazz.isInstance(it)
        } ?: return null
        if (cacheType != AdCacheType.UNCACHEABLE && found.second.isNotEmpty()) pathCache[cacheType] = found.second
        return clazz.cast(found.first)
    }

    /** The network adapter of the given provider (LevelPlay's name for a network) found within the depth. */
    fun getAdapterHolder(src: Any?, providerName: String, mediatorType: Int): AdapterHolder<Any>? {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.AbstractAdapter")) return null
        return search(src, mediatorType, IdentityHashMap(), mutableListOf()) {
            it is AbstractAdapter && it.providerName.equals(providerName, ignoreCase = true)
        }?.let { AdapterHolder(it.first) }
    }

    private fun search(
        obj: Any?, depth: Int, seen: MutableMap<Any, Int>, path: MutableList<String>, match: (Any) -> Boolean
    ): Pair<Any, List<String>>? {
        if (obj == null) return null
        if (match(obj)) return obj to path.toList()
        // An object is entered again only when reached with more depth left than before.
        if (depth < 0 || (seen[obj] ?: -1) >= depth) return null
        seen[obj] = depth
        for ((name, value) in children(obj)) {
            path.add(name)
            val found = search(value, depth - 1, seen, path, match)
            path.removeAt(path.size - 1)
            if (found != null) return found
        }
        return null
    }

    private fun children(obj: Any): List<Pair<String, Any?>> = when {
        obj is Map<*, *> -> obj.values.mapIndexed { i, v -> "[$i]" to v }
        obj is Iterable<*> -> obj.mapIndexed { i, v -> "[$i]" to v }
        obj is Array<*> -> obj.mapIndexed { i, v -> "[$i]" to v }
        obj is ViewGroup -> (0 until obj.childCount).map { "[$it]" to obj.getChildAt(it) } + fieldsOf(obj)
        else -> fieldsOf(obj)
    }

    private fun fieldsOf(obj: Any): List<Pair<String, Any?>> =
        ownFields(obj.javaClass).mapNotNull { field ->
            BackgroundRunner.runSafely { field.isAccessible = true; field.name to field.get(obj) }
        }

    private fun ownFields(start: Class<*>): List<Field> {
        val fields = mutableListOf<Field>()
        var clazz: Class<*>? = start
        while (clazz != null && !isPlatform(clazz)) {
            clazz.declaredFields.filterTo(fields) { !Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
            clazz = clazz.superclass
        }
        return fields
    }

    private fun isPlatform(clazz: Class<*>): Boolean = clazz.name.let {
        it.startsWith("java.") || it.startsWith("javax.") || it.startsWith("kotlin.") ||
            it.startsWith("android.") || it.startsWith("androidx.") || it.startsWith("sun.") || it.startsWith("dalvik.")
    }

    private fun followPath(obj: Any, path: List<String>): Any? {
        var current: Any? = obj
        for (name in path) {
            current = current?.let { node -> children(node).firstOrNull { it.first == name }?.second } ?: return null
        }
        return current
    }
}

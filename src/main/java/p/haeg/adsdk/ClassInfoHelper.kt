package p.haeg.adsdk

/** Reads constants of an ad network's classes. */
object ClassInfoHelper {
    /** The value of a static field, as text; empty when the field is missing. */
    fun getStaticField(clazz: Class<*>, fieldName: String): String =
        BackgroundRunner.runSafely { clazz.getField(fieldName).get(null)?.toString() }.orEmpty()
}

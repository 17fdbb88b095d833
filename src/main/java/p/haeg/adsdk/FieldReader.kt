package p.haeg.adsdk

/** Reads one field by its name, from the object's class or a superclass. */
object FieldReader {
    /** The field's value when it is of the given type, else null. */
    fun readField(obj: Any?, fieldName: String, type: Class<*>): Any? {
        var clazz: Class<*>? = obj?.javaClass
        while (clazz != null) {
            val field = clazz.declaredFields.firstOrNull { it.name == fieldName }
            if (field != null) {
                return BackgroundRunner.runSafely { field.isAccessible = true; field.get(obj) }?.takeIf { type.isInstance(it) }
            }
            clazz = clazz.superclass
        }
        return null
    }
}

package p.haeg.adsdk

/** A value found by a reflective lookup. */
class AdapterHolder<T>(val value: T)

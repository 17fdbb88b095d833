/*
 * Holds an object weakly; get returns null once it has been garbage collected.
 */
package com.solrivia.mobile.nativeads

import java.lang.ref.WeakReference

class WeakReferenceWrapper<T : Any>(obj: T) {

    private val objRef = WeakReference(obj)

    fun get(): T? = objRef.get()
}

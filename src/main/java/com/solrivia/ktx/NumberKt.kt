/*
 * dpToPx scales by display density, so 16 at density 2.0 gives 32f; Int.bool is false for zero and
 * negatives.
 */
package com.solrivia.ktx

import android.content.Context
import android.util.TypedValue

fun Number.dpToPx(context: Context): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        context.resources.displayMetrics,
    )
}

val Int.bool: Boolean
    get() = this > 0

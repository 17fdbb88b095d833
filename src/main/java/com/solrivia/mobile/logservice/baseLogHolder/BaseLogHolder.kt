/*
 * Contract shared by log holders; clear() discards whatever state they keep.
 */
package com.solrivia.mobile.logservice.baseLogHolder

interface BaseLogHolder {
    fun clear()
}

/*
 * Holds a string-keyed cache and bid parameters for subclasses; clear() resets both.
 */
package com.solrivia.mobile.logservice.baseLogHolder

import com.solrivia.bidservice.AdFormat
import com.solrivia.bidservice.BidParams

abstract class BaseLogHolderImpl : BaseLogHolder {
    protected val cache = mutableMapOf<String, Any>()
    protected var _bidParams: BidParams? = null

    override fun clear() {
        cache.clear()
        _bidParams = null
    }

    /**
     * Joins tag id and format name with an underscore, so tag "t1" with format NATIVE gives
     * "t1_NATIVE".
     */
    protected fun createKey(tagId: String, format: AdFormat): String {
        return "${tagId}_${format.name}"
    }
}

/*
 * Holds an optional price, null by default.
 */
package com.solrivia.mobile

data class ResponseData(val price: Double? = null)

/*
 * Holds the numeric provider id constant for the Solrivia network.
 */
package com.solrivia.credentials

object AdProvider {
    const val SOLRIVIA_ID = 50
}

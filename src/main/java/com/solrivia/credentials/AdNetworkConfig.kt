package com.solrivia.credentials

private const val NETWORK_SOLRIVIA = "Solrivia"

/**
 * first() throws NoSuchElementException when no entry is named exactly "Solrivia"; the match is
 * case-sensitive.
 */
val List<AdNetworkConfig>.solrivia: AdNetworkConfig
    get() = first { it.name == NETWORK_SOLRIVIA }

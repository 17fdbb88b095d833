package com.appharbr.sdk.configuration.model.adnetworks.player

/** Who owns the player settings of an ad. */
enum class PlayerConfigOwner {
    AD
}

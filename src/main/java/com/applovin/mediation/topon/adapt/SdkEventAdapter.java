package com.applovin.mediation.topon.adapt;

/**
 * The host's side of SdkManager, handed over at init. MAX, the host here, takes no SDK events
 * beyond those of its ads, which the adapter's listeners pass on, so this adapter has nothing to
 * add.
 */
public class SdkEventAdapter
{
}

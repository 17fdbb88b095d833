package com.dalmeria.sdk.anim;

/**
 * Base of what a colour animation is started for.
 */
public abstract class AnimationCallback {
}

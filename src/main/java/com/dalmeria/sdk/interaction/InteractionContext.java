package com.dalmeria.sdk.interaction;

/**
 * The ad an interaction record belongs to.
 */
public interface InteractionContext {
}

package com.dalmeria.sdk.color;

/**
 * Moves a background from its colour to a target colour over an animation.
 */
public interface ColorStrategy {
    int evaluate(float fraction);

    void apply(int color);

    void finish(boolean cancelled);
}

package com.dalmeria.sdk.feedback;

/**
 * The implementation of a public view: which points are its own and what a touch there is for.
 */
public interface AdView {
    boolean containsPoint(int x, int y);

    Object getAreaTag(int x, int y);
}

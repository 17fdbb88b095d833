/*
 * Wraps a LoadObserver so it can be queued and later run with the theme's context and argument.
 */
package com.dalmeria.sdk.render;

/**
 * A queued LoadObserver.
 */
public final class ActionQueue {
    public final LoadObserver observer;

    public ActionQueue(LoadObserver observer) {
        this.observer = observer;
    }

    public void apply(Object context, Object arg) {
        observer.onLoaded(context, arg);
    }
}

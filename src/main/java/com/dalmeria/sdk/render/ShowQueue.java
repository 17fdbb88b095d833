/*
 * Wraps a ShowObserver so it can be queued and later told the show argument.
 */
package com.dalmeria.sdk.render;

/**
 * A queued ShowObserver.
 */
public final class ShowQueue {
    public final ShowObserver observer;

    public ShowQueue(ShowObserver observer) {
        this.observer = observer;
    }

    public void apply(Object arg) {
        observer.onShown(arg);
    }
}

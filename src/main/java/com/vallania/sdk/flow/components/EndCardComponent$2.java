package com.vallania.sdk.flow.components;

/**
 * Goes to the end card scene chosen by {@link EndCardComponent$1}, on the main thread.
 */
class EndCardComponent$2 implements Runnable {

    public final EndCardComponent component;
    public final String route;

    public EndCardComponent$2(EndCardComponent endCardComponent, String route) {
        this.component = endCardComponent;
        this.route = route;
    }

    @Override
    public final void run() {
        if (component.flowContext != null) {
            component.flowContext.navigate(route);
        }
    }
}

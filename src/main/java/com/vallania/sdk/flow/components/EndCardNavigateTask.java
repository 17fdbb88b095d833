package com.vallania.sdk.flow.components;

/**
 * Goes to the end card scene chosen by {@link EndCardRouteChooser}, on the main thread.
 */
class EndCardNavigateTask implements Runnable {

    public final EndCardComponent component;
    public final String route;

    public EndCardNavigateTask(EndCardComponent endCardComponent, String route) {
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

/*
 * Runs in the background to pick the native end card route. If FileCache reports the image URL as
 * cached, it posts an EndCardNavigateTask with "endcard1_native" to the main executor; otherwise
 * it posts one with "endcard2_display".
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.executor.MainExecutorHolder;

class EndCardRouteChooser implements Runnable {

        public final EndCardComponent component;
        public final String url;

        public EndCardRouteChooser(EndCardComponent endCardComponent, String url) {
            this.component = endCardComponent;
            this.url = url;
        }

        @Override
        public final void run() {
            // The synchronous check runs only when the memory check misses.
            boolean existCache = FileCache.existCacheInMemory(100, this.url) || FileCache.existCacheSync(100, this.url);
            if (existCache) {
                MainExecutorHolder.INSTANCE.execute(new EndCardNavigateTask(this.component, "endcard1_native"));
            } else {
                MainExecutorHolder.INSTANCE.execute(new EndCardNavigateTask(this.component, "endcard2_display"));
            }
        }
    }

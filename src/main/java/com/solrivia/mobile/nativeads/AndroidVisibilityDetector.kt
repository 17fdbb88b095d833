/*
 * Decides on the main thread whether a View counts as visible. The view must still be referenced,
 * set VISIBLE, attached to a parent, partly on screen, and have a positive size.
 */
package com.solrivia.mobile.nativeads

import android.graphics.Rect
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AndroidVisibilityDetector(container: View) : VisibilityDetector<View>(container) {

    class Builder : VisibilityDetector.Builder<View>() {

        override fun build(container: View): AndroidVisibilityDetector {
            return AndroidVisibilityDetector(container)
        }
    }

    override suspend fun isVisible(): Boolean = withContext(Dispatchers.Main) {
        val container = viewReference.get()

        if (container == null ||
            container.visibility != View.VISIBLE ||
            container.parent == null
        ) {
            return@withContext false
        }

        val localVisibleRect = Rect()
        if (!container.getGlobalVisibleRect(localVisibleRect)) {
            return@withContext false
        }

        // Example: a 200x100 view showing a 200x50 rectangle gives 10000*100 >= 20000*50, exactly
        // half, so it counts as visible.
        val localVisibleRectFullArea =
            localVisibleRect.height() * localVisibleRect.width()
        val adViewArea = container.height * container.width
        // A zero or negative area cannot give a ratio, so the view is reported not visible.
        if (adViewArea <= 0) {
            return@withContext false
        }
        // Visible when at least half of the view's area is on screen
        localVisibleRectFullArea * 100 >= adViewArea * 50
    }
}

package com.privonor.android.mobile;

/**
 * Hands out the ids 1..max; an id comes back for reuse once freed.
 */
final class FreeIdList {
    private final boolean[] used;

    FreeIdList(int max) {
        used = new boolean[Math.max(0, max)];
    }

    /**
     * The smallest free id, or 0 when all are taken.
     */
    synchronized int alloc() {
        for (int i = 0; i < used.length; ++i) {
            if (!used[i]) {
                used[i] = true;
                return i + 1;
            }
        }
        return 0;
    }

    synchronized void free(int id) {
        if (id >= 1 && id <= used.length) {
            used[id - 1] = false;
        }
    }
}

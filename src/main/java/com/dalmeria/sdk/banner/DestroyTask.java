package com.dalmeria.sdk.banner;

/**
 * Frees a banner's views on the main thread.
 */
public final class DestroyTask implements Runnable {
    public final AdViewHolder holder;

    public DestroyTask(AdViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.release();
    }
}

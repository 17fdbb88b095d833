/*
 * Passes banner load and error callbacks on to the task view's own listener, if one is set; click,
 * close and show events are ignored. After a load, the task view handles it and the fill time is
 * recorded through TaskRunner.
 */
package com.nornelix.control.banner;

import android.content.Context;

import com.nornelix.api.AlxBannerViewAdListener;
import com.nornelix.base.AlxLogLevel;
import com.nornelix.internal.AlxLogger;
import com.nornelix.internal.DauStore;
import com.nornelix.internal.DauTimer;
import com.nornelix.internal.TaskRunner;

public final class BannerTaskViewListener extends AlxBannerViewAdListener {
   public final AlxBannerTaskView taskView;

   public BannerTaskViewListener(AlxBannerTaskView view) {
      this.taskView = view;
   }

   // Stores the time at which a banner was filled.
   public final void reportFill() {
      Context context = this.taskView.mContext;
      // Locking on the DauStore class makes the log, the time lookup and the save one step for any
      // thread that also locks it.
      synchronized(DauStore.class) {
         AlxLogger.log(AlxLogLevel.MARK, "AlxDRP", "event Fill");
         String fillTime = DauTimer.currentTime(context, 10005);
         DauStore.save(context, "DAU_FILL_TIME", fillTime);
      }
   }

   @Override
   public final void onAdClicked() {
   }

   @Override
   public final void onAdClose() {
   }

   @Override
   public final void onAdError(int errorCode, String message) {
      // With no listener set, the error is dropped.
      if (this.taskView.mListener != null) {
         this.taskView.mListener.onAdError(errorCode, message);
      }
   }

   @Override
   public final void onAdLoaded() {
      if (this.taskView.mListener != null) {
         this.taskView.mListener.onAdLoaded();
      }

      // Runs after the outer listener has heard of the load, so that listener is told first.
      AlxBannerTaskView.handleAdLoaded(this.taskView);
      TaskRunner.run(this::reportFill);
   }

   @Override
   public final void onAdShow() {
   }
}

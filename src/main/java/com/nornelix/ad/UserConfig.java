package com.nornelix.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornelix.base.AlxLogLevel;
import com.nornelix.entity.AlxVideoExtBean;

import java.util.Random;

public abstract class UserConfig {


    /**
     * Rate is a fraction from 0 to 1, and the outcome is true with that probability. For example,
     * 0.25 gives intRate 25, so draws 1 to 25 out of 1 to 100 return true. Any rate of 0 or below
     * is never sampled, and 1 or above always is.
     */
    public static boolean isSampled(double rate) {
        int max = 100;
        Random random = new Random();
        int randomNum = random.nextInt(max);
        int intRate = (int) (100 * rate);
        boolean result = (randomNum + 1) <= intRate;
        AlxLog.debug(AlxLogLevel.MARK, "AlxUserConfig", "rate=" + intRate + ";randomNum=" + (randomNum + 1) + ";result=" + result);
        return result;
    }

    /**
     * True only when delaySwitch is 1, an init time has been stored, and at least delaySeconds
     * have passed since it. For example, 30 s needs now minus init time of at least 30000 ms.
     */
    public static boolean isDelayedAfterInit(Context context, AlxVideoExtBean videoExt) {
        if (videoExt != null && context != null) {
            try {
                if (videoExt.delaySwitch == 1) {
                    // delay is in second
                    int clkinvlDelay = videoExt.delaySeconds;
                    try {
                        long now = System.currentTimeMillis();
                        SharedPreferences sp = context.getSharedPreferences("ALX-AD", Context
                                .MODE_PRIVATE);
                        long last_init_time = sp.getLong("SDK_INIT_TIME", 0L);
                        // A missing or zero init time counts as not delayed.
                        return !(last_init_time <= 0) && (now - last_init_time) >= ((
                                long) clkinvlDelay * 1000);
                    } catch (Exception e) {
                        AlxLog.error(AlxLogLevel.ERROR, "AlxUserConfig", e.getMessage());
                        return false;
                    }
                }
            } catch (Exception e) {
                AlxLog.error(AlxLogLevel.ERROR, "AlxUserConfig", e.getMessage());
            }
        }
        return false;
    }

    /**
     * The close extension (button size, corner, click limit) applies when the ad has one and the
     * delay since SDK init has passed. False for a null videoExt.
     */
    public static boolean isCloseExtEnabled(Context context, AlxVideoExtBean videoExt) {
        return videoExt != null && videoExt.closeExt != null && isDelayedAfterInit(context, videoExt);
    }

    /** Whether this show takes the click limit, sampled at the close extension's rate. */
    public static boolean isCloseLimited(double limitRate) {
        return isSampled(limitRate);
    }
}

package com.privonor.android.mobile;

import com.privonor.android.payments.ui.ActivityType;
import com.privonor.android.payments.ui.TrustedWebActivityImage;

/**
 * Maps the payments activity of the config to what the payments SDK takes.
 */
final class ActivityUtils {
    /**
     * Without a configured activity, the payment UI opens in a web view.
     */
    static ConfigWithoutIntegration.Payments.Activity adjustForOptimalActivity(
            android.app.Activity hostActivity, ConfigWithoutIntegration.Payments.Activity activity) {
        return activity != null ? activity : ConfigWithoutIntegration.Payments.Activity.forWebView();
    }

    /**
     * The system browser opens as custom tabs, with the system browser forced by the caller.
     */
    static ActivityType convActivityToActivityType(ConfigWithoutIntegration.Payments.Activity activity) {
        return activity.fold(
                () -> ActivityType.CUSTOM_TABS,
                () -> ActivityType.WEB_VIEW,
                () -> ActivityType.CUSTOM_TABS,
                twa -> ActivityType.TRUSTED_WEB_ACTIVITY);
    }

    static TrustedWebActivityImage convertTWAActivityToImage(ConfigWithoutIntegration.Payments.Activity.TrustedWebActivity activity) {
        final ConfigWithoutIntegration.Payments.Activity.TrustedWebActivity.Image image = activity.getImage();
        return image == null ? null : image.fold(
                drawable -> TrustedWebActivityImage.forDrawableId(drawable.getId()),
                file -> TrustedWebActivityImage.forFilepath(file.getPath()),
                () -> null);
    }

    private ActivityUtils() {
    }
}

/*
 * Checks IntegrationUtils against Robolectric's package manager: support is true only for code
 * zero, and the Google Play checks follow which packages are installed and which package installed
 * the app. While the store is absent, the country-code query fails with a fixed message.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IntegrationUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void supportIsOnlyForCodeZero() throws Exception {
        final CompletableFuture<Boolean> ok = new CompletableFuture<>();
        final CompletableFuture<Boolean> failed = new CompletableFuture<>();
        // These callbacks complete futures the test waits on for up to five seconds each; code 0
        // gives true and code 6 gives false.
        IntegrationUtils.isSupportedAsync(context, 0, (code, supported) -> ok.complete(supported));
        IntegrationUtils.isSupportedAsync(context, 6, (code, supported) -> failed.complete(supported));
        assertTrue(ok.get(5, TimeUnit.SECONDS));
        assertFalse(failed.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void playStoreChecksFollowThePackageManager() {
        // A fresh environment has no store package installed.
        assertFalse(IntegrationUtils.isGooglePlayStoreInstalled(context));
        final AtomicReference<Either<Error, String>> country = new AtomicReference<>();
        // The country code comes back asynchronously, so the test idles the main looper until it
        // arrives.
        IntegrationUtils.queryGooglePlayCountryCodeAsync(context, country::set);
        TestLoopers.idleUntil(() -> country.get() != null);
        assertEquals("Google Play Store is not installed", country.get().getLeft().message);

        // Registers an enabled package named com.android.vending, which is enough for the store to
        // count as installed.
        final PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(store);
        assertTrue(IntegrationUtils.isGooglePlayStoreInstalled(context));

        // Having the store installed is not the same as being installed from it; that check
        // follows the installer package name recorded for this app.
        assertFalse(IntegrationUtils.isInstalledFromGooglePlayStore(context));
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        assertTrue(IntegrationUtils.isInstalledFromGooglePlayStore(context));
    }
}

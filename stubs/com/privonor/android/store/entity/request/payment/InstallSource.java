package com.privonor.android.store.entity.request.payment;

import android.content.Context;

/**
 * Stand-in for the vendor's store SDK: part of the order request, held as given.
 */
public final class InstallSource {
    private final String installerPackageName;

    /**
     * Null when the app was not installed by a store.
     */
    public static InstallSource detect(Context context) {
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer != null ? new InstallSource(installer) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return installerPackageName;
    }

    private InstallSource(String installerPackageName) {
        this.installerPackageName = installerPackageName;
    }
}

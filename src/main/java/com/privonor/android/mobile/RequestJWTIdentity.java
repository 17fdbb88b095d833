/*
 * Builds the device name and id pair for a device JWT request. The name comes from Build.MODEL.
 * The id is either a fresh random UUID or the device's Android ID. A failure to read the Android
 * ID comes back as a left Error rather than an exception.
 */
package com.privonor.android.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device name and id a device JWT is asked for.
 */
final class RequestJWTIdentity {
    static final class DeviceName {
        final String name;

        DeviceName(String name) {
            this.name = name;
        }
    }

    static final class DeviceId {
        final String id;

        DeviceId(String id) {
            this.id = id;
        }
    }

    final DeviceName deviceName;
    final DeviceId deviceId;

    static Either<Error, RequestJWTIdentity> withUuid() {
        // A new random UUID is made on each call, so identities built this way never repeat the
        // same id.
        return Either.right(new RequestJWTIdentity(deviceName(), UUID.randomUUID().toString()));
    }

    @SuppressLint("HardwareIds")
    static Either<Error, RequestJWTIdentity> withDeviceId(Context context) {
        try {
            // An Android ID that is null or empty becomes the "no Android ID" error through the
            // empty Optional.
            return Either.ofOptional(
                    NonEmptyString.of(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                            .map(id -> new RequestJWTIdentity(deviceName(), id.getString())),
                    () -> Error.forMessage("The device has no Android ID"));
        } catch (Exception e) {
            // Any exception from the settings lookup, such as one from a null context, is caught
            // here and wrapped.
            return Either.left(Error.forThrowable("Failed to read the Android ID", e));
        }
    }

    private static String deviceName() {
        // Falls back to "android" when the model string is null or empty.
        return NonEmptyString.of(Build.MODEL).map(NonEmptyString::getString).orElse("android");
    }

    private RequestJWTIdentity(String deviceName, String deviceId) {
        this.deviceName = new DeviceName(deviceName);
        this.deviceId = new DeviceId(deviceId);
    }
}

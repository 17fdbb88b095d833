/*
 * An immutable holder: the package-private constructor sets both ids once, and the getters return
 * them.
 */
package com.privonor.android.mobile;

/**
 * The obfuscated account and profile ids given with a purchase.
 */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    /**
     * Neither id is checked here.
     */
    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}

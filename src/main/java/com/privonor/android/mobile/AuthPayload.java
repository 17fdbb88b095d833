package com.privonor.android.mobile;

/**
 * The outcome of an authentication: a new token, which the SDKs must be set up with, or the
 * current one kept.
 */
abstract class AuthPayload {
    public final AuthenticatorWithToken authenticatorWithToken;

    static AuthPayload forNewToken(AuthenticatorWithToken authenticatorWithToken) {
        return new WithNewToken(authenticatorWithToken);
    }

    static AuthPayload forExistingToken(AuthenticatorWithToken authenticatorWithToken) {
        return new WithExistingToken(authenticatorWithToken);
    }

    static final class WithNewToken extends AuthPayload {
        private WithNewToken(AuthenticatorWithToken authenticatorWithToken) {
            super(authenticatorWithToken);
        }
    }

    static final class WithExistingToken extends AuthPayload {
        private WithExistingToken(AuthenticatorWithToken authenticatorWithToken) {
            super(authenticatorWithToken);
        }
    }

    private AuthPayload(AuthenticatorWithToken authenticatorWithToken) {
        this.authenticatorWithToken = authenticatorWithToken;
    }
}

package com.privonor.android.mobile;

/**
 * The settings an authenticator is made from.
 */
interface IAuthentication {
}

/*
 * Declares a package-private final class that has no fields or methods.
 */
package com.privonor.android.mobile;

final class GetBillingConfigParams {
}

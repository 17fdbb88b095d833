/*
 * An empty package-private type with no fields or methods.
 */
package com.privonor.android.mobile;

final class AcknowledgePurchaseParams {
}

package com.privonor.android.mobile;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment acknowledge info.
 *
 */
public final class Purchase {

	private final String jsonPurchaseInfo;
	private final String signature;
	private final JSONObject json;

	private Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.jsonPurchaseInfo = jsonPurchaseInfo;
		this.signature = signature;
		// Parsing in the constructor makes a malformed JSON string fail at creation, so every
		// getter can read the parsed object without its own error handling.
		json = new JSONObject(this.jsonPurchaseInfo);
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getOriginalJson}
	 *
	 * @return String in JSON format that contains details of the order
	 */
	public String getOriginalJson() {
		return jsonPurchaseInfo;
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getSignature}
	 *
	 * @return String containing the signature of the purchase.
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getOrderId}
	 *
	 * @return String representing the unique order identifier for the purchase or {@code null} if the order doesn't
	 * have an orderId.
	 */
	public String getOrderId() {
		final String orderId = json.optString("orderId");
		// optString returns an empty string for a missing key, and that is reported as null here.
		return TextUtils.isEmpty(orderId) ? null : orderId;
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getOriginalOrderId}
	 *
	 * @return String representing the unique original order identifier for this purchase or {@code null} if the
	 * purchase does not have original orderId.
	 */
	public String getOriginalOrderId() {
		final String originalOrderId = json.optString("originalOrderId");
		return TextUtils.isEmpty(originalOrderId) ? null : originalOrderId;
	}

	/**
	 * An individual Privonor {@code trackingId}.
	 *
	 * @return a tracking ID that is associated with the order from which the purchase is returned.
	 * Can be {@code null} if no tracking ID was specified for the order.
	 */
	public String getTrackingId() {
		final String trackingId = json.optString(FIELD_TRACKING_ID);
		return TextUtils.isEmpty(trackingId) ? null : trackingId;
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getProducts}
	 *
	 * @return a list of purchased products' IDs.
	 */
	public List<String> getProducts() {
		return asProductIds();
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getQuantity}
	 *
	 * @return int that represents the quantity of products for multi-quantity purchases
	 */
	public int getQuantity() {
		// A missing or non-numeric quantity counts as a single item.
		return json.optInt("quantity", 1);
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getPackageName}
	 *
	 * @return String representing the package name corresponding to the app used in this purchase.
	 */
	public String getPackageName() {
		return json.optString("packageName");
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getPurchaseToken}
	 *
	 * @return String containing the token that uniquely identifies a purchase for a given Product ID and User ID
	 * pair.
	 */
	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getPurchaseTime}
	 *
	 * @return long corresponding to the time the product was purchased, in milliseconds since the epoch (Jan 1, 1970).
	 */
	public long getPurchaseTime() {
		// Returns 0 when purchaseTime is missing or not numeric.
		return json.optLong("purchaseTime");
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getPurchaseState}
	 *
	 * @return int corresponding to the purchase state of the order.
	 */
	@PurchaseState
	public int getPurchaseState() {
		// A missing or non-numeric purchaseState defaults to PURCHASED, so only an explicit raw
		// value of 4 yields PENDING; no input ever maps to UNSPECIFIED_STATE.
		final int state = json.optInt("purchaseState", Purchase.PurchaseState.PURCHASED);
		// A raw state of 4 marks a pending purchase; everything else counts as purchased
		if (state == 4) {
			return Purchase.PurchaseState.PENDING;
		}
		return Purchase.PurchaseState.PURCHASED;
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getDeveloperPayload}
	 *
	 * @return custom String supplied by your app.
	 */
	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getExternalTransactionId}
	 *
	 * @return the identifier of an external transaction, or {@code null} if there is none.
	 */
	public String getExternalTransactionId() {
		final String externalTransactionId = json.optString("externalTransactionId", "");
		// An empty ID yields null, the same as a missing key.
		return NonEmptyString.of(externalTransactionId).map(NonEmptyString::getString).orElse(null);
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#getAccountIdentifiers}
	 *
	 * @return {@link AccountIdentifiers}, or {@code null} if neither the account nor the profile ID is set.
	 */
	public AccountIdentifiers getAccountIdentifiers() {
		final String obfuscatedAccountId = json.optString("obfuscatedAccountId");
		// Empty strings are treated as unset, so a purchase with both IDs empty returns null
		// rather than an empty AccountIdentifiers.
		@Nullable final String accountId = obfuscatedAccountId.isEmpty() ? null : obfuscatedAccountId;
		final String obfuscatedProfileId = json.optString("obfuscatedProfileId");
		@Nullable final String profileId = obfuscatedProfileId.isEmpty() ? null : obfuscatedProfileId;
		return accountId != null || profileId != null
				? new AccountIdentifiers(accountId, profileId)
				: null;
	}

	/**
	 * Returns whether the purchase has been acknowledged.
	 *
	 * @return {@code true} if the purchase was acknowledged, otherwise {@code false}.
	 */
	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged", false);
	}

	/**
	 * See {@link com.privonor.android.mobile.Purchase#isAutoRenewing}
	 *
	 * @return {@code true} if the purchase is an automatically renewing subscription, otherwise {@code false}.
	 */
	public boolean isAutoRenewing() {
		return json.optBoolean("autoRenewing", false);
	}

	/**
	 * Returns whether the purchase represent a free purchase.
	 *
	 * @return {@code true} if the purchase is free, otherwise {@code false}.
	 */
	public boolean isFree() {
		// A purchase counts as free whenever it has no non-empty orderId, so a purchase created
		// with a null orderId is always free.
		return getOrderId() == null;
	}

	@Override
	public int hashCode() {
		// Hashing the raw string means two purchases with the same fields in a different key order
		// hash and compare as different.
		return jsonPurchaseInfo.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Purchase)) return false;
		final Purchase that = (Purchase) o;
		// Equality needs both the raw JSON text and the signature to match, while hashCode uses
		// only the JSON text; this keeps equal objects hashing alike, but two purchases with the
		// same JSON and different signatures share a hash bucket.
		return TextUtils.equals(this.jsonPurchaseInfo, that.getOriginalJson())
				&& TextUtils.equals(this.signature, that.getSignature());
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + jsonPurchaseInfo;
	}

	//region Package Private

	private static final String FIELD_TRACKING_ID = "trackingId";
	private static final String FIELD_PURCHASE_EVENT_ID = "purchaseEventId";

	private ArrayList<String> asProductIds() {
		final ArrayList<String> products = new ArrayList<>();
		// A "productIds" key takes precedence over "productId", even when its value is not an
		// array; in that case the list comes back empty and "productId" is ignored.
		if (json.has("productIds")) {
			final JSONArray productIds = json.optJSONArray("productIds");
			if (productIds != null) for (int i = 0; i < productIds.length(); i++) {
				// optString turns a null or non-string element into its string form or an empty
				// string, so the list may hold empty entries.
				products.add(productIds.optString(i));
			}
		} else if (json.has("productId")) {
			products.add(json.optString("productId"));
		}
		return products;
	}

	Optional<Integer> getPurchaseEventId() {
		try {
			// getInt throws when the field is absent or not numeric; both cases become an empty
			// Optional, while a numeric string such as "7" still parses to 7.
			return Optional.of(json.getInt(FIELD_PURCHASE_EVENT_ID));
		} catch (Exception ignored) {
			return Optional.empty();
		}
	}

	@Nullable
	static UUID generateSignature(long partA, long partB) {
		try {
			// Name-based UUID over "partA:partB", so the same pair always yields the same UUID;
			// for example partA=12 and partB=345 hash the bytes of "12:345".
			return UUID.nameUUIDFromBytes(
				(partA + ":" + partB).getBytes(StandardCharsets.UTF_8)
			);
		} catch (Exception ex) {
			Logger.errorD(Error.of(ex, "Failed to generate a signature (partA=%d partB=%d)", partA, partB));
			return null;
		}
	}

	static Either<Error, Purchase> create(
			@NonNull String productId,
			@NonNull UUID signature,
			@Nullable Long orderId,
			@Nullable Long originalOrderId,
			@Nullable String developerPayload,
			@Nullable String externalTransactionId,
			@Nullable String obfuscatedAccountId,
			@Nullable String obfuscatedProfileId,
			@Nullable String trackingId,
			@Nullable Integer purchaseEventId,
			@Nullable String purchaseToken) {
		try {
			// A purchase built here always starts unacknowledged; empty or null optional values
			// leave their key out, so the getters return null or their defaults for them.
			final JSONObject json = new JSONObject().put("acknowledged", false);
			if (!TextUtils.isEmpty(purchaseToken)) json.put("purchaseToken", purchaseToken);
			// Without "productId" the purchase reports an empty product list.
			if (!TextUtils.isEmpty(productId)) json.put("productId", productId);
			if (orderId != null) json.put("orderId", orderId);
			if (originalOrderId != null) json.put("originalOrderId", originalOrderId);
			if (!TextUtils.isEmpty(developerPayload)) json.put("developerPayload", developerPayload);
			if (!TextUtils.isEmpty(externalTransactionId)) json.put("externalTransactionId", externalTransactionId);
			if (!TextUtils.isEmpty(obfuscatedAccountId)) json.put("obfuscatedAccountId", obfuscatedAccountId);
			if (!TextUtils.isEmpty(obfuscatedProfileId)) json.put("obfuscatedProfileId", obfuscatedProfileId);
			if (!TextUtils.isEmpty(trackingId)) json.put(FIELD_TRACKING_ID, trackingId);
			if (purchaseEventId != null) json.put(FIELD_PURCHASE_EVENT_ID, purchaseEventId);
			// Any JSON failure, including a non-finite number, is returned as a Left error instead
			// of being thrown.
			return Either.right(new Purchase(json.toString(), signature.toString()));
		} catch (Exception ex) {
			return Either.left(Error.of(ex, "Failed to encode a purchase token"));
		}
	}

	static Either<BillingResult, Purchase> createForPrivonor(
			@NonNull NonEmptyString productId,
			@NonNull UUID signature,
			@Nullable Long orderId,
			@Nullable Long originalOrderId,
			@Nullable String developerPayload,
			@Nullable String externalTransactionId,
			@Nullable String obfuscatedAccountId,
			@Nullable String obfuscatedProfileId,
			@Nullable String trackingId,
			@Nullable Integer purchaseEventId) {
		// The purchase token is built from the product and order IDs first; if that step fails,
		// create is never called and the error is turned into a BillingResult.
		return DecodedPurchaseToken.forPrivonor(productId, orderId, originalOrderId).deflate()
				.flatMapRight(purchaseToken -> Purchase.create(
					productId.getString(),
					signature,
					orderId,
					originalOrderId,
					developerPayload,
					externalTransactionId,
					obfuscatedAccountId,
					obfuscatedProfileId,
					trackingId,
					purchaseEventId,
					purchaseToken))
				.mapLeft(Error::toBillingResult);
	}

	//endregion

	/**
	 * The enumeration of the purchase states.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({PurchaseState.UNSPECIFIED_STATE, PurchaseState.PURCHASED, PurchaseState.PENDING})
	public @interface PurchaseState {

		/**
		 * A state to describe a purchase with unspecified state
		 */
		int UNSPECIFIED_STATE = 0;

		/**
		 * A state to describe a purchase that is PENDING (i.e. payment process started but not finished).
		 */
		int PENDING = 2;

		/**
		 * A state to describe a purchase that successfully completed the purchase process (i.e. payment process completed
		 * successfully).
		 */
		int PURCHASED = 1;
	}

}

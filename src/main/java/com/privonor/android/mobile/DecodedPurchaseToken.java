/*
 * Builds and reads the JSON body of a purchase token and holds the SKU shared by its variants. Two
 * static factories create the concrete variants, and asPrivonor or asGooglePlay downcast to one of
 * them, giving an empty Optional for the other. createJson writes the vendor UUID under "tag" and
 * the SKU. parseJson reverses this: it Base64-decodes a token, checks its tag against an expected
 * UUID and requires a non-empty SKU, then returns the SKU with the whole JSON object so a subclass
 * can read its own keys.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONObject;

abstract class DecodedPurchaseToken {

    /**
     * Pairs the checked SKU with the full decoded object; only parseJson constructs it.
     */
    protected static final class ParsedJson {
        private final NonEmptyString sku;
        private final JSONObject json;

        private ParsedJson(NonEmptyString sku, JSONObject json) {
            this.sku = sku;
            this.json = json;
        }

        NonEmptyString getSku() {
            return sku;
        }

        public JSONObject getJson() {
            return json;
        }
    }

    private static final String JSON_KEY_VENDOR_UUID = "tag";
    private static final String JSON_KEY_SKU = "sku";

    private final String sku;

    public String getSku() {
        return sku;
    }

    public static DecodedPurchaseTokenPrivonor forPrivonor(NonEmptyString sku, Long invoiceId, Long originalOrderId) {
        return new DecodedPurchaseTokenPrivonor(sku, invoiceId, originalOrderId);
    }

    public static DecodedPurchaseTokenGooglePlay forGooglePlay(NonEmptyString sku, NonEmptyString purchaseToken) {
        return new DecodedPurchaseTokenGooglePlay(sku, purchaseToken);
    }

    public abstract Either<Error, String> deflate();

    public abstract Optional<DecodedPurchaseTokenPrivonor> asPrivonor();

    public abstract Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay();

    /**
     * Stores the SKU as a plain string, so getSku returns it unwrapped.
     */
    protected DecodedPurchaseToken(NonEmptyString sku) {
        this.sku = sku.getString();
    }

    /**
     * Any exception from JSONObject.put becomes a left Error instead of propagating.
     */
    static Either<Error, JSONObject> createJson(UUID vendorUuid, NonEmptyString sku) {
        try {
            return Either.right(new JSONObject()
                    .put(JSON_KEY_VENDOR_UUID, vendorUuid.toString())
                    .put(JSON_KEY_SKU, sku.getString()));
        } catch (Exception e) {
            return Either.left(Error.of(e, "Failed to create a purchase token JSON"));
        }
    }

    /**
     * Returns right(empty) when the token is empty, a left Error when the tag or SKU check fails
     * or decoding throws, and right(ParsedJson) otherwise.
     */
    static Either<Error, Optional<ParsedJson>> parseJson(String deflatedToken, UUID vendorUuid, boolean vendorTagMandatory) {
        return OptionalUtils.fold(
                NonEmptyString.of(deflatedToken),
                t -> {
                    try {
                        String stringObj = new String(Base64.decode(t.getString(), Base64.DEFAULT), StandardCharsets.UTF_8);
                        JSONObject obj = new JSONObject(stringObj);
                        // The inner fold yields an optional Error from the tag check: a present
                        // tag must equal vendorUuid, and an absent or empty tag is an error only
                        // when vendorTagMandatory is set. A tag that is not a UUID throws and is
                        // caught below. The SKU is read only when there is no tag error.
                        return OptionalUtils.fold(
                                OptionalUtils.fold(
                                        NonEmptyString.of(obj.optString(JSON_KEY_VENDOR_UUID, ""))
                                                .map(tagS -> UUID.fromString(tagS.getString())),
                                        tag -> tag.equals(vendorUuid)
                                                ? Optional.empty()
                                                : Optional.of(Error.forMessage("Purchase token has a wrong tag")),
                                        () -> vendorTagMandatory
                                                ? Optional.of(Error.forMessage("Purchase token tag is missing"))
                                                : Optional.empty()),
                                Either::left,
                                () -> OptionalUtils.fold(
                                        NonEmptyString.of(obj.optString(JSON_KEY_SKU, "")),
                                        sku -> Either.right(Optional.of(new ParsedJson(sku, obj))),
                                        () -> Either.left(Error.forMessage("Purchase token doesn't have an SKU value"))));
                    } catch (Exception e) {
                        return Either.left(Error.forThrowable("Failed to parse decoded purchase token JSON", e));
                    }
                },
                () -> Either.right(Optional.empty()));
    }
}

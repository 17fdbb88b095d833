/*
 * Token form for a purchase made through Google Play, holding the SKU kept by the base class and
 * the Play purchase token. deflate builds JSON through the base createJson with a fixed vendor
 * UUID and the SKU. It then adds the purchase token under "token" and Base64-encodes the UTF-8
 * JSON without padding or line wraps.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

/**
 * Token of a purchase made through Google Play: its SKU and the Play purchase token.
 */
final class DecodedPurchaseTokenGooglePlay extends DecodedPurchaseToken {
    private static final String JSON_KEY_PURCHASE_TOKEN = "token";
    private static final UUID VENDOR_UUID = UUID.fromString("5b0e0d7e-3c52-4f1b-9a6e-2f1f7d3c8a41");

    private final String purchaseToken;

    String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public Either<Error, String> deflate() {
        // An empty SKU stops the chain with a Left before any JSON is built. A failure in the JSON
        // step, such as put throwing, becomes a Left instead of propagating.
        return Either.ofOptional(NonEmptyString.of(getSku()), () -> Error.of("SKU is empty"))
                .flatMapRight(sku -> createJson(VENDOR_UUID, sku))
                .flatMapRight(json -> {
                    try {
                        json.put(JSON_KEY_PURCHASE_TOKEN, purchaseToken);
                        return Either.right(Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                                Base64.NO_PADDING | Base64.NO_WRAP));
                    } catch (Exception e) {
                        return Either.left(Error.of(e, "Failed to deflate a purchase token"));
                    }
                });
    }

    @Override
    public Optional<DecodedPurchaseTokenPrivonor> asPrivonor() {
        return Optional.empty();
    }

    @Override
    public Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay() {
        return Optional.of(this);
    }

    DecodedPurchaseTokenGooglePlay(NonEmptyString sku, NonEmptyString purchaseToken) {
        super(sku);
        this.purchaseToken = purchaseToken.getString();
    }
}

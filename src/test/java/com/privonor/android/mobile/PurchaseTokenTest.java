/*
 * Checks the purchase-token format both by round trip and by refusal. A Purchase built with
 * createForPrivonor yields a token that DecodedPurchaseTokenPrivonor.parse turns back into SKU,
 * invoice id and original order id. Tokens with another tag, missing fields or no Base64 JSON come
 * back as Left. Hand-made tokens go through encode, so each test controls the exact JSON that is
 * parsed.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * Purchase tokens: Base64 JSON with the vendor's tag, which consume and validate decode.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTokenTest {
    private static final NonEmptyString SKU = NonEmptyString.of("gems_100").get();

    @Test
    public void aPurchaseTokenDecodesToItsIds() {
        // Invoice 11 and original order 22 are passed both to generateSignature and to the
        // purchase; the asserts below find 11 again as the order id and 22 as the original order
        // id.
        final Purchase purchase = Purchase.createForPrivonor(SKU, Purchase.generateSignature(11, 22), 11L, 22L,
                "payload", null, null, null, null, null).getRight();
        final DecodedPurchaseTokenPrivonor token = DecodedPurchaseTokenPrivonor.parse(purchase.getPurchaseToken()).getRight().get();

        assertEquals("gems_100", token.getSku());
        assertEquals(Long.valueOf(11), token.getInvoiceId().get());
        assertEquals(Long.valueOf(22), token.getOriginalOrderId().get());
        assertEquals("11", purchase.getOrderId());
        assertFalse(purchase.isFree());
    }

    @Test
    public void foreignOrIncompleteTokensAreRefused() {
        // A token of the other kind, built with forGooglePlay and deflated, is well formed but
        // carries a different tag, which parse reports by this message.
        final String playToken = DecodedPurchaseToken.forGooglePlay(SKU, NonEmptyString.of("play-token").get()).deflate().getRight();
        assertEquals("Purchase token has a wrong tag", DecodedPurchaseTokenPrivonor.parse(playToken).getLeft().message);
        assertTrue(DecodedPurchaseTokenPrivonor.parse(encode("{\"iid\":1}")).isLeft());
        assertTrue(DecodedPurchaseTokenPrivonor.parse("not base64 json").isLeft());
        assertFalse(DecodedPurchaseTokenPrivonor.parse("").getRight().isPresent());
    }

    @Test
    public void anUntaggedTokenIsTakenWithoutNegativeIds() {
        // A JSON with no tag at all is still accepted. The negative iid of -5 leaves the invoice
        // id absent, while uid 7 becomes the original order id.
        final DecodedPurchaseTokenPrivonor token = DecodedPurchaseTokenPrivonor.parse(encode("{\"sku\":\"gems_100\",\"iid\":-5,\"uid\":7}")).getRight().get();
        assertFalse(token.getInvoiceId().isPresent());
        assertEquals(Long.valueOf(7), token.getOriginalOrderId().get());
    }

    private static String encode(String json) {
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the token.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

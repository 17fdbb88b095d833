/*
 * Declares callbacks that take a reported event, or a bid result with its API exception.
 */
package com.dalmeria.sdk.auction;

import com.dalmeria.sdk.net.ApiException;
import com.google.protobuf.Message;

public interface AdEventSink {

    void reportEvent(Message request, Message event, Object server);

    void reportBid(Message request, Object response, ApiException exception);
}

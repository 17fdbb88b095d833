package com.dalmeria.sdk.auction;

import com.dalmeria.sdk.net.ApiException;
import com.dalmeria.sdk.proto.MessageBase;
import com.dalmeria.sdk.proto.MessageInfo;

/**
 * Receives request and bid outcomes from the network layer.
 */
public interface AdEventSink {

    void reportEvent(MessageBase request, MessageInfo event, Object server);

    /**
     * Receives the bid outcome together with the exception from the request.
     */
    void reportBid(MessageBase request, Object response, ApiException exception);
}

package com.dalmeria.sdk.bid;

/**
 * Code of the event server's answer.
 */
public enum ResponseCode {
    EVENT_RESPONSE_CODE_UN, SUCCESS, ERROR, UNRECOGNIZED
}

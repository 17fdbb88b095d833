package com.vallania.sdk.base.common.mraid;

/**
 * What a {@link MraidWebView} reports to; {@link MraidCallbackAdapter} ties it to the controller.
 */
public interface MraidCallback {
}

package com.vallania.sdk.flow.components.banner;

/**
 * Where a web banner's creative is shown.
 */
public interface BannerContainer {
}

package com.vallania.sdk.base.common.banner;

/**
 * The listener of a banner's creative, which can also hide and show the banner.
 */
public interface BannerComponentListener extends ComponentListener {
}

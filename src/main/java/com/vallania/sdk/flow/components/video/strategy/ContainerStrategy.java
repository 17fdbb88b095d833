package com.vallania.sdk.flow.components.video.strategy;

import com.vallania.sdk.flow.components.video.VideoAdContainer;

/**
 * Builds the views of one kind of video container.
 */
public interface ContainerStrategy {
    boolean supports(VideoAdContainer container);

    void initialize(VideoAdContainer container);
}

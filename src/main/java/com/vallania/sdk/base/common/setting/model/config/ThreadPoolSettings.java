package com.vallania.sdk.base.common.setting.model.config;

/**
 * Thread pool sizes from the settings. When dynamicEnabled, coreReqFactor and ioFactor multiply
 * the device's core and memory count.
 */
public class ThreadPoolSettings {
    public boolean dynamicEnabled;
    public int coreReqFactor = 2;
    public int ioFactor = 1;
    public int coreReqPoolSize = 8;
    public int workPoolSize = 8;
    public int ioPoolSize = 4;
    public int componentPoolSize = 256;
    public int workQueueCapacity = 128;
    public int ioQueueCapacity = 512;
}

/*
 * Holds one shared RewardConfig, created when this class loads.
 */
package com.vallania.sdk.base.common.setting;

public final class RewardConfigHolder {

    public static final RewardConfig INSTANCE = new RewardConfig();

    private RewardConfigHolder() {
    }
}

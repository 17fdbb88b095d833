// Stand-in for ironSource LevelPlay's IronSourceObject: the SDK's root, holding the rewarded video
// mediation manager once one is set up.
package com.ironsource.mediationsdk;

public class IronSourceObject {
    private static final IronSourceObject INSTANCE = new IronSourceObject();
    private Object rewardedVideoManager;

    public static IronSourceObject getInstance() { return INSTANCE; }

    public Object getRewardedVideoManager() { return rewardedVideoManager; }

    public void setRewardedVideoManager(Object manager) { rewardedVideoManager = manager; }
}

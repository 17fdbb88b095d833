// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.core.basead.adx.api;

public interface IATAdxHandler {

    enum LOSS_REASON {
        LOSS_TO_AUCTION_FLOOR
    }

    void notifyLose(LOSS_REASON reason, double lossPrice, Object extra);
}

package com.nornelix.ad;

/**
 * MRAID scripts of the ad web view.
 */
public final class MraidScripts {

    /**
     * Defines window.mraid when the creative does not bring it: state, viewability, placement
     * type and events, with open and close going to the app through the AlxMraidBridge object.
     */
    public static final String initScript = "(function(){if(window.mraid){return;}"
            + "var b=window." + MraidAdController.BRIDGE + ",s='loading',v=false,l={};"
            + "function f(e,a){(l[e]||[]).slice().forEach(function(c){c.apply(null,a);});}"
            + "window.mraid={getVersion:function(){return '2.0';},"
            + "getState:function(){return s;},isViewable:function(){return v;},"
            + "getPlacementType:function(){return b.getPlacementType();},"
            + "addEventListener:function(e,c){(l[e]=l[e]||[]).push(c);},"
            + "removeEventListener:function(e,c){l[e]=(l[e]||[]).filter(function(x){return x!==c;});},"
            + "open:function(u){b.open(u);},close:function(){b.close();},"
            + "onStateChange:function(n){s=n;f('stateChange',[n]);},"
            + "onViewableChange:function(x){v=x;f('viewableChange',[x]);},"
            + "onReady:function(){f('ready',[]);}};})();";

    private MraidScripts() {
    }
}

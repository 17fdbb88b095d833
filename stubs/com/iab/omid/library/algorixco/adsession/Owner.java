// Stand-in for the OM SDK's Owner (not served): who reports an ad event.
package com.iab.omid.library.algorixco.adsession;

public enum Owner {
    NATIVE,
    JAVASCRIPT,
    NONE
}

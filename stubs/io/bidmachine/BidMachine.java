// Stand-in for BidMachine's entry class (the SDK is not served): only its version constant is read.
package io.bidmachine;

public class BidMachine {
    public static final String VERSION = "3.0.1";
}

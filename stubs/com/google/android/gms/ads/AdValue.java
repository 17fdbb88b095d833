// Stand-in for Google Mobile Ads' AdValue: the value of a paid event.
package com.google.android.gms.ads;

public class AdValue {
    private final long valueMicros;

    public AdValue(long valueMicros) { this.valueMicros = valueMicros; }

    public long getValueMicros() { return valueMicros; }
}

package com.nornelix.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ad request a show belongs to, handed to the interstitial activity as the "tracker" extra;
 * tracking names it in its log.
 */
public class AlxTracker implements Parcelable {
    public String requestId;

    public AlxTracker() {
    }

    protected AlxTracker(Parcel in) {
        requestId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlxTracker> CREATOR = new Creator<AlxTracker>() {
        @Override
        public AlxTracker createFromParcel(Parcel in) {
            return new AlxTracker(in);
        }

        @Override
        public AlxTracker[] newArray(int size) {
            return new AlxTracker[size];
        }
    };
}

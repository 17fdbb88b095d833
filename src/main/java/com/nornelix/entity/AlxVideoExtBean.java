package com.nornelix.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video extension of an ad: countdown, close-button and invalid-click rules, and view-time
 * tracking. Switches are on when 1.
 */
public class AlxVideoExtBean implements Parcelable {
    public int delaySwitch;
    /** Seconds after SDK init before the delayed rules apply. */
    public int delaySeconds;
    public int clkInvalidSwitch;
    /** Rate from 0 to 1 at which a click closes the ad instead of opening it. */
    public double clkInvalidRate;
    public int countdownEnabled;
    /** Countdown in seconds before the close button shows. */
    public int countdown;
    public int closeVisible;
    public AlxExtTrackBean trackExt;
    public AlxExtCloseBean closeExt;

    public AlxVideoExtBean() {
    }

    protected AlxVideoExtBean(Parcel in) {
        delaySwitch = in.readInt();
        delaySeconds = in.readInt();
        clkInvalidSwitch = in.readInt();
        clkInvalidRate = in.readDouble();
        countdownEnabled = in.readInt();
        countdown = in.readInt();
        closeVisible = in.readInt();
        trackExt = in.readTypedObject(AlxExtTrackBean.CREATOR);
        closeExt = in.readTypedObject(AlxExtCloseBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(delaySwitch);
        dest.writeInt(delaySeconds);
        dest.writeInt(clkInvalidSwitch);
        dest.writeDouble(clkInvalidRate);
        dest.writeInt(countdownEnabled);
        dest.writeInt(countdown);
        dest.writeInt(closeVisible);
        dest.writeTypedObject(trackExt, flags);
        dest.writeTypedObject(closeExt, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlxVideoExtBean> CREATOR = new Creator<AlxVideoExtBean>() {
        @Override
        public AlxVideoExtBean createFromParcel(Parcel in) {
            return new AlxVideoExtBean(in);
        }

        @Override
        public AlxVideoExtBean[] newArray(int size) {
            return new AlxVideoExtBean[size];
        }
    };
}

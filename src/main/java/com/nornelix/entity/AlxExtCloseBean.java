package com.nornelix.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Close-button extension of a video ad: size, corner, the clicks it takes to close, and the rate
 * at which that click limit applies.
 */
public class AlxExtCloseBean implements Parcelable {
    /** Size factor of the close button, used in (0, 3]. */
    public double scale;
    /** 2 top-start, 3 bottom-end, 4 bottom-start, anything else top-end. */
    public int position;
    /** Clicks needed to close when the limit applies. */
    public int clickTimes;
    /** Rate from 0 to 1 at which the click limit applies to a show. */
    public double limitConfig;

    public AlxExtCloseBean() {
    }

    protected AlxExtCloseBean(Parcel in) {
        scale = in.readDouble();
        position = in.readInt();
        clickTimes = in.readInt();
        limitConfig = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(scale);
        dest.writeInt(position);
        dest.writeInt(clickTimes);
        dest.writeDouble(limitConfig);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlxExtCloseBean> CREATOR = new Creator<AlxExtCloseBean>() {
        @Override
        public AlxExtCloseBean createFromParcel(Parcel in) {
            return new AlxExtCloseBean(in);
        }

        @Override
        public AlxExtCloseBean[] newArray(int size) {
            return new AlxExtCloseBean[size];
        }
    };
}

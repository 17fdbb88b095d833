package com.nornelix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Tracking extension of a video ad: URLs fired with the {VIEW_TIME} macro when the user comes
 * back from a click.
 */
public class AlxExtTrackBean implements Parcelable {
    public List<String> urls;

    public AlxExtTrackBean() {
    }

    protected AlxExtTrackBean(Parcel in) {
        urls = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(urls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlxExtTrackBean> CREATOR = new Creator<AlxExtTrackBean>() {
        @Override
        public AlxExtTrackBean createFromParcel(Parcel in) {
            return new AlxExtTrackBean(in);
        }

        @Override
        public AlxExtTrackBean[] newArray(int size) {
            return new AlxExtTrackBean[size];
        }
    };
}

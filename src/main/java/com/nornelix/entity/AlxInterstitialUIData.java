package com.nornelix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What the full-screen interstitial shows, handed to its activity as the "data" extra.
 */
public class AlxInterstitialUIData implements Parcelable {
    /** Ad id; the key of the ad's listener in the activity's listener map. */
    public String id;
    public String html;
    /** 1 is HTML, the only type the web activity renders. */
    public int renderType;
    public AlxVideoExtBean videoExt;
    /** URL of the creative's Open Measurement verification script; empty when not measured. */
    public String omidData;
    /** Click tracking URLs, fired when the ad is clicked. */
    public List<String> clickInfo;

    public AlxInterstitialUIData() {
    }

    protected AlxInterstitialUIData(Parcel in) {
        id = in.readString();
        html = in.readString();
        renderType = in.readInt();
        videoExt = in.readTypedObject(AlxVideoExtBean.CREATOR);
        omidData = in.readString();
        clickInfo = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(html);
        dest.writeInt(renderType);
        dest.writeTypedObject(videoExt, flags);
        dest.writeString(omidData);
        dest.writeStringList(clickInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlxInterstitialUIData> CREATOR = new Creator<AlxInterstitialUIData>() {
        @Override
        public AlxInterstitialUIData createFromParcel(Parcel in) {
            return new AlxInterstitialUIData(in);
        }

        @Override
        public AlxInterstitialUIData[] newArray(int size) {
            return new AlxInterstitialUIData[size];
        }
    };
}

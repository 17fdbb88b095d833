package com.applovin.mediation.topon.common;

import android.content.SharedPreferences;

import com.applovin.mediation.topon.PriceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The load strategy of one MAX ad unit, kept as one JSON object under the ad unit id in SdkManager's
 * settings: "adx_bidding" (default false), "group_type" (1 normal, the default; 2 optimisation
 * group; 3 the same, in cold), "floor_ecpm" (the ADX eCPM floor; none when absent), and the
 * MAX-side price of the impression for the waterfall, "price" (eCPM) with "impression_key".
 */
public class AdSettings
{
    private final SharedPreferences store;
    private final String adUnitId;
    private final JSONObject json;

    private AdSettings(SharedPreferences store, String adUnitId, JSONObject json)
    {
        this.store = store;
        this.adUnitId = adUnitId;
        this.json = json;
    }

    static AdSettings read(SharedPreferences store, String adUnitId)
    {
        JSONObject json;
        try
        {
            json = new JSONObject(store.getString(adUnitId, "{}"));
        }
        catch (JSONException e)
        {
            json = new JSONObject();
        }
        return new AdSettings(store, adUnitId, json);
    }

    public FloorPrice getFloorPrice()
    {
        return json.has("floor_ecpm") ? new FloorPrice(json.optDouble("floor_ecpm")) : null;
    }

    boolean isAdxBidding()
    {
        return json.optBoolean("adx_bidding");
    }

    int getGroupType()
    {
        return json.optInt("group_type", 1);
    }

    PriceInfo getPriceInfo()
    {
        return json.has("price") ? new PriceInfo(json.optDouble("price"), json.optString("impression_key", null)) : null;
    }

    String getAdUnitId()
    {
        return adUnitId;
    }

    void saveFloorPrice(double ecpm)
    {
        try
        {
            store.edit().putString(adUnitId, json.put("floor_ecpm", ecpm).toString()).apply();
        }
        catch (JSONException e)
        {
            // Only a floor that is not a number is refused, and the old floor stays.
        }
    }
}

package com.vallania.sdk.base.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.vallania.sdk.base.network.AdResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad responses kept per ad unit in the SDK's database, for showing later without a new request.
 */
public final class ResponseCache extends SQLiteOpenHelper {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private volatile ResponseCache instance;

        /** The cache of the SDK's current application context. */
        public synchronized ResponseCache getInstance() {
            Context context = AppContextProvider.getInstance().getContext();
            if (instance == null || instance.context != context) {
                instance = new ResponseCache(context);
            }
            return instance;
        }
    }

    private final Context context;

    private ResponseCache(Context context) {
        super(context, "vallania_responses.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE responses (id TEXT PRIMARY KEY, unit_id TEXT, json TEXT, expire_time INTEGER, created INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a loaded response for the unit, replacing one with the same id. */
    public void save(String unitId, AdResponse response) {
        ContentValues values = new ContentValues();
        values.put("id", response.getId());
        values.put("unit_id", unitId);
        values.put("json", response.json.toString());
        values.put("expire_time", response.json.optLong("expire_time"));
        values.put("created", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("responses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Up to limit responses of the unit, newest first. */
    public ArrayList<AdResponse> queryResponses(int limit, String unitId) {
        ArrayList<AdResponse> result = new ArrayList<>();
        if (limit <= 0) {
            return result;
        }
        try (Cursor cursor = getReadableDatabase().query("responses", new String[]{"json"}, "unit_id = ?",
                new String[]{unitId}, null, null, "created DESC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                try {
                    result.add(new AdResponse(new JSONObject(cursor.getString(0))));
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /** Deletes the unit's responses that have expired; returns how many. */
    public int deleteExpired(String unitId) {
        return getWritableDatabase().delete("responses", "unit_id = ? AND expire_time > 0 AND expire_time < ?",
                new String[]{String.valueOf(unitId), String.valueOf(System.currentTimeMillis())});
    }

    /** The responses of a batch that belong to the unit, at most limit of them. */
    public List<AdResponse> filterResponses(String unitId, List<AdResponse> batch, int limit) {
        List<AdResponse> result = new ArrayList<>();
        for (AdResponse response : batch) {
            if (result.size() >= limit) {
                break;
            }
            if (response != null && TextUtils.equals(unitId, response.json.optString("unit_id"))) {
                result.add(response);
            }
        }
        return result;
    }
}

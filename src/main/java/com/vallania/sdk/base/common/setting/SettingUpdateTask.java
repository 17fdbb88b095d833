/*
 * Reloads AppSettings from settings.json in the persistent cache folder. Unless forced, it skips
 * the work while the last update is newer than updateInterval. The file's JSON goes through
 * AppSettings.update, which overwrites only the keys it finds and stamps lastUpdate. A missing
 * folder or file leaves both the settings and lastUpdate unchanged, so the next run tries again.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.StreamUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

/**
 * Refreshes the settings when they are stale (or always, when forced) from the last settings the
 * server sent, stored as persistent/settings.json.
 */
public final class SettingUpdateTask implements Runnable {

    public final AppSettings settings;
    public final boolean force;
    public final String reason;

    public SettingUpdateTask(AppSettings settings, boolean force, String reason) {
        this.settings = settings;
        this.force = force;
        this.reason = reason;
    }

    @Override
    public void run() {
        // With the default one-hour interval, a run 30 minutes after the last update returns at
        // once. Because lastUpdate starts at 0, the first run goes ahead.
        if (!force && System.currentTimeMillis() - settings.lastUpdate < settings.updateInterval) {
            return;
        }
        try {
            File dir = FileCache.getPersistentDir();
            File file = dir == null ? null : new File(dir, "settings.json");
            if (file != null && file.isFile()) {
                settings.update(new JSONObject(StreamUtils.readToString(new FileInputStream(file))));
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "settings updated, reason = " + reason);
            }
        } catch (Exception e) {
            // A read or JSON parse failure happens before update is called, so it is only logged
            // and the settings keep their earlier values.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "settings update failed: " + e);
        }
    }
}

package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentMessage;

import java.util.Map;

/**
 * Files of the ad's creative. "downloadFile" (data: {file_url}) answers the cached or downloaded
 * file, or null when it can't be had.
 */
public class StorageApiProvider implements ApiProvider {

    @Override
    public void execute(String method, Object data, ComponentMessage message, ComponentContext context,
                        boolean priorExecution, ApiResultCallback callback) {
        Object url = data instanceof Map ? ((Map) data).get("file_url") : null;
        if (!"downloadFile".equals(method) || !(url instanceof String)) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        FileDownloadManager.downloadFileAsync((String) url, (file, errMsg) -> {
            if (callback != null) {
                callback.onResult(file);
            }
        });
    }
}

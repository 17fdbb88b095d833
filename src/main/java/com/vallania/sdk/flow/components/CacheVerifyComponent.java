/*
 * Decides, in the background flow step "cache_verify", whether a cached ad can serve the current
 * request. execute first rejects auto-load calls, a missing ad model, bidding requests, an empty
 * ad unit id and banners whose settings disable the check, and reports each as a failure with code
 * 20106. For banners (adType 1), queryCachedResponse reads the local response cache directly;
 * other types ask the host through a "custom_obtain_current_ad_sessions" event that
 * CurrentAdSessionsCallback answers. Both paths end in handleQueryResult, which stores a found
 * response under "cached_ad_response" and reports success or failure to the executor.
 */
package com.vallania.sdk.flow.components;

import android.text.TextUtils;

import com.vallania.sdk.base.common.AdTypeKey;
import com.vallania.sdk.base.common.ResponseCache;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.ResponseIdTracker;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsRegistry;
import com.vallania.sdk.base.common.setting.AppSettings;
import com.vallania.sdk.base.common.setting.model.BannerConfig;
import com.vallania.sdk.base.common.setting.model.SettingModel;
import com.vallania.sdk.base.common.util.AdResponseValidator;
import com.vallania.sdk.base.common.util.ResponseComparator;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.api.DatabaseApiProvider;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.DefaultAdModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

@SceneComponent(value = "cache_verify", threadMode = SceneComponent.ThreadMode.BACKGROUND)
public class CacheVerifyComponent extends BaseComponent {

    @Override
    public final void execute(ComponentContext context, ComponentExecutor executor, JSONObject config) {
        try {
            VallaniaLog.logDuration(16);
            this.componentConfig = config;

            // 1. 检测是否是自动加载，如果是自动加载，直接跳过
            Boolean isAutoLoad = (Boolean) context.get("is_auto_load");
            // A missing flag counts as not auto-load; only an explicit true ends the step.
            if (isAutoLoad != null && isAutoLoad) {
                notifyResult(executor, false, ComponentError.createCustomInternalMsg(20106,
                        "auto load can not check cache"), context);
                return;
            }

            // 2. 获取请求参数
            DefaultAdModel adModel = (DefaultAdModel) context.get("default_ad_model");
            if (adModel == null) {
                notifyResult(executor, false, ComponentError.createCustomInternalMsg(20106,
                        "default_ad_model is null in context"), context);
                return;
            }

            // 2. 检测是否是Bidding请求，如果是，直接跳过，不检查cache
            String bidToken = (String) context.get("bidToken");
            // TextUtils.isEmpty is true for both null and the empty string, so only a non-empty
            // bid token skips the check.
            if (!TextUtils.isEmpty(bidToken)) {
                notifyResult(executor, false, ComponentError.createCustomInternalMsg(20106,
                        "bidding request can not check cache"), context);
                return;
            }
            // 按 adUnitId 执行数据库删除操作
            String unitId = adModel.getAdUnitId();
            ApiProviderManager manager = ApiProviderManager.getInstance();
            // The provider is created lazily on the shared manager, so later callers reuse this
            // instance.
            if (manager.databaseProvider == null) {
                manager.databaseProvider = new DatabaseApiProvider();
            }
            manager.databaseProvider.execute("deleteByUnitId",
                    unitId, null, context, true, new ApiResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            //do nothing
                        }
                    });
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [CacheVerifyComponent] start, adUnitId = " + unitId);
            VallaniaLog.logDuration(17);
            // A null or empty unit id ends the step as a failure.
            if (TextUtils.isEmpty(unitId)) {
                notifyResult(executor, false, ComponentError.createCustomInternalMsg(20106,
                        "Cache Verify, adUnitId is empty"), context);
                return;
            }

            // 3. Banner（adType == 1）根据配置决定是否检查缓存
            if (adModel.adType == 1) {
                AppSettings settings = SettingsRegistry.appSettings;
                // The refresh is handed to the background executor, while the config read on the
                // next line uses whatever settings are loaded at this moment.
                ExecutorManager.executeInBackground(new SettingUpdateTask(settings, false, "onlyUseBannerFromNetwork"),
                        "AppSetting_checkUpdate");
                // Only 0 disables the check for banners; any other value continues to the cache
                // query.
                if (settings.config.bannerCacheVerify == 0) {
                    notifyResult(executor, false, ComponentError.createCustomInternalMsg(20106,
                            "disable CacheVerify for Banner"), context);
                    return;
                }
            }

            // 4. 查询缓存
            if (adModel.adType != 1) {
                VallaniaLog.logDuration(18);
                ApiResultCallback resultCallback = new ApiResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleQueryResult(context, result, executor);
                    }
                };
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("custom_event", "custom_obtain_current_ad_sessions");
                    params.put("custom_params", new CurrentAdSessionsCallback(unitId, resultCallback));
                    context.eventDispatcher.dispatch(params);
                } catch (Exception e) {
                    // If dispatching throws, for example when eventDispatcher is null, the step
                    // still finishes through handleQueryResult with no cached response.
                    resultCallback.onResult(null);
                }
            } else {
                // Banners are looked up synchronously on the current thread.
                queryCachedResponse(unitId, new ApiResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleQueryResult(context, result, executor);
                    }
                });
            }

        } catch (Exception e) {
            // 异常时返回false
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "Cache verification failed", e);
            // Any unexpected exception in the checks becomes a 20106 failure, so the executor
            // still gets a result.
            notifyResult(executor, false, ComponentError.createCustomInternalMsg(20106,
                    "Cache verification failed " + e.getMessage()), context);

        }
    }


    /**
     * Turns the lookup result into the component outcome. A non-null AdResponse is stored in the
     * context and counts as a hit. Anything else, including null or a different type, falls back
     * to the "memory_cache_ad" entry, which counts as a hit without being copied to
     * "cached_ad_response". Example: a null result with memory_cache_ad present gives success; a
     * null result with no memory_cache_ad gives failure 20106.
     */
    public final void handleQueryResult(ComponentContext context, Object result, ComponentExecutor executor) {
        try {
            boolean componentResult;
            try {
                // 获取缓存的AdResponse
                AdResponse cachedResponse = result instanceof AdResponse ? ((AdResponse) result):null;
                if (cachedResponse != null) {
                    // 有可用的缓存广告
                    context.put("cached_ad_response", cachedResponse);
                    componentResult = true;
                } else {
                    // 检查内存缓存
                    AdResponse memoryCached = (AdResponse) context.get("memory_cache_ad");
                    if (memoryCached != null) {
                        componentResult = true;
                    } else {
                        componentResult = false;
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "handleQueryResult, e = ", e);
                componentResult = false;
            }
            VallaniaLog.logDuration(20);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Cache verification finished, componentResult = " + componentResult);
            if (componentResult) {
                // 有缓存，返回true
                VallaniaLog.logDuration(21);
                notifyResult(executor, true, null, context);
            } else {
                // 无缓存，返回false
                VallaniaLog.logDuration(22);
                notifyResult(executor, false, ComponentError.createCustomInternalMsg(20106,
                        "Current no Cached response"), context);
            }
        } catch (Exception e) {
            // 异常时返回false
            notifyResult(executor, false, ComponentError.createCustomInternalMsg(20106,
                    "Cache verification failed " + e.getMessage()), context);

        }
    }

    /**
     * Picks the first usable cached response for unitId. It loads up to adCacheCount entries from
     * ResponseCache, optionally sorts them, skips ids already handed out and keeps the first that
     * passes AdResponseValidator. The chosen id is recorded in ResponseIdTracker before the
     * callback, so the next query for the same unit moves on to another response. Any exception
     * sends null to the callback.
     */
    public static void queryCachedResponse(String unitId, ApiResultCallback resultCallback) {
        try {
            AppSettings settings = SettingsRegistry.appSettings;
            ExecutorManager.executeInBackground(new SettingUpdateTask(settings, false, "queryAdResponseFromDbOnce"),
                    "AppSetting_checkUpdate");
            int cacheCount = settings.config.adCacheCount;
            ArrayList<AdResponse> batch = ResponseCache.Companion.getInstance().queryResponses(cacheCount, unitId);
            SettingModel model = SettingsHolder.INSTANCE.getSetting(AdTypeKey.BANNER);
            // A missing banner config is replaced on the shared model, so the sortMode read below
            // cannot hit null.
            if (model.bannerConfig == null) {
                model.bannerConfig = new BannerConfig();
            }
            // Sort mode 1 orders the batch with ResponseComparator; any other value keeps the
            // order returned by the query.
            if (model.bannerConfig.sortMode == 1) {
                Collections.sort(batch, new ResponseComparator());
            }
            AdResponse validResponse = null;
            for (AdResponse response : batch) {
                // 跳过已记录的广告
                if (ResponseIdTracker.contains(response.getId())) {
                    continue;
                }

                // 验证广告有效性
                if (AdResponseValidator.isValid(response, true)) {
                    validResponse = response;
                    break;
                }
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "custom_obtain_current_ad_sessions, validResponse = " + validResponse);
            if (validResponse != null) {
                ResponseIdTracker.add(validResponse.getId());
            }
            resultCallback.onResult(validResponse);
        } catch (Exception e) {
            resultCallback.onResult(null);
        }
    }
}

package com.vallania.sdk.flow.context;

import android.os.Handler;
import android.os.Looper;

import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.ComponentRegistry;
import com.vallania.sdk.flow.components.BaseComponent;
import com.vallania.sdk.flow.components.SceneComponent;
import com.vallania.sdk.flow.executor.ComponentExecutor;

import org.json.JSONObject;

/**
 * The context of one ad's scene flow. The flow is a JSON object from scene key to the scene's
 * config; {@link #navigate(String)} runs the component registered for a scene with that config,
 * on the thread its {@link SceneComponent} names.
 */
public class ComponentContext extends FlowContext {

    public final JSONObject scenes;
    public final ComponentEventDispatcher eventDispatcher;

    public ComponentContext(JSONObject scenes, ComponentEventDispatcher eventDispatcher) {
        this.scenes = scenes;
        this.eventDispatcher = eventDispatcher;
    }

    /**
     * Starts the scene's component. A scene the flow doesn't name, or one with no registered
     * component, is logged and skipped.
     */
    public void navigate(String scene) {
        JSONObject config = scenes.optJSONObject(scene);
        if (config == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ComponentContext] no scene " + scene);
            return;
        }
        Class clazz = ComponentRegistry.getInstance().getComponent(config.optString("component", scene));
        if (clazz == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ComponentContext] no component for " + scene);
            return;
        }
        final BaseComponent component;
        try {
            component = (BaseComponent) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [ComponentContext] cannot create " + clazz, e);
            return;
        }
        ComponentExecutor executor = new ComponentExecutor(this, scene, config);
        Runnable run = () -> component.execute(this, executor, config);
        SceneComponent annotation = (SceneComponent) clazz.getAnnotation(SceneComponent.class);
        if (annotation != null && annotation.threadMode() == SceneComponent.ThreadMode.BACKGROUND) {
            ExecutorManager.executeInBackground(run, scene);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}

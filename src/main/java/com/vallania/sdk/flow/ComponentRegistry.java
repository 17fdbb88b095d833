/*
 * Keeps one shared map from string keys to component classes so that components can be registered
 * once and then looked up by key. The key is the SceneComponent annotation value when the class
 * carries one, or else the class's simple name. getInstance creates the registry lazily with
 * double-checked locking on a volatile field.
 */
package com.vallania.sdk.flow;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.SceneComponent;

import java.util.HashMap;
import java.util.Objects;

public final class ComponentRegistry {

    /**
     * Keys are annotation values or simple names, so registering a second class under the same key
     * replaces the first, and a lookup then returns the later class.
     */
    public final HashMap components = new HashMap<>();
    // 唯一实例
    public static volatile ComponentRegistry instance;

    public ComponentRegistry() {
    }

    // 获取唯一实例
    public static ComponentRegistry getInstance() {
        if (instance == null) {
            // The first null check skips locking once the instance exists. The second check, made
            // under the lock, stops two racing threads from each creating an instance.
            synchronized (ComponentRegistry.class) {
                if (instance == null) {
                    instance = new ComponentRegistry();
                }
            }
        }
        return instance;
    }

    public final void registerComponent(Class clazz) {
        try {
            String key;
            if (clazz.isAnnotationPresent(SceneComponent.class)) {
                SceneComponent sceneComponent = Objects.requireNonNull((SceneComponent) clazz.getAnnotation(SceneComponent.class));
                key = sceneComponent.value();
            } else {
                key = clazz.getSimpleName();
            }
            components.put(key, clazz);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Registered component: " + key);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ComponentRegistry]  registerComponent Failed: " + e);
        }
    }

    public final Class getComponent(String event) {
        try {
            // HashMap.get returns null for an unregistered key, so callers must handle a null
            // class.
            Class clazz = (Class) components.get(event);
            return clazz;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ComponentRegistry]  getComponent Failed: " + e);
            return null;
        }
    }
}

/*
 * Lazy registry with one instance per known service interface for the whole process. getService
 * looks in the map and builds an instance on a miss. There are three known interfaces; any other
 * class gives null and nothing is stored.
 */
package com.dravaren.basesdk;

import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.impl.BaseCloudService;
import com.dravaren.basesdk.service.loc.IAlgLocNativeService;
import com.dravaren.basesdk.service.loc.impl.AlgLocNativeService;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.basesdk.service.statedetect.impl.AlgStateDetectService;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务管理: one instance per service interface for the whole process, created on first request.
 * Unknown interfaces give null.
 */
public class VTServiceManager {
    /**
     * Accessed only inside the synchronized getService, so two threads asking for the same
     * interface get the same instance.
     */
    private static final Map<Class<?>, Object> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            // A null result is not cached, so an unknown class is checked again on every call.
            service = create(clazz);
            if (service != null) {
                services.put(clazz, service);
            }
        }
        // The cast holds because create pairs each interface with its own implementation.
        return (T) service;
    }

    private static Object create(Class<?> clazz) {
        // Compares Class objects by identity. Passing an implementation class or a sub-interface
        // gives null.
        if (clazz == IBaseCloudService.class) {
            return new BaseCloudService();
        } else if (clazz == IAlgStateDetectService.class) {
            return new AlgStateDetectService();
        } else if (clazz == IAlgLocNativeService.class) {
            return new AlgLocNativeService();
        }
        return null;
    }
}

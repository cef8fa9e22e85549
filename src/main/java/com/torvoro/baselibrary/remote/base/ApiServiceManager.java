/*
 * Hands out Retrofit service implementations, one per interface, from a single lazily created
 * manager. getApiService looks the interface up in a map and only on a miss asks RetrofitManager
 * to create it, then stores the result.
 */
package com.torvoro.baselibrary.remote.base;

import java.util.HashMap;
import java.util.Map;

public class ApiServiceManager {

    private final Map<String, Object> mServiceInstances = new HashMap<>();

    private static ApiServiceManager instatnce = null;

    private ApiServiceManager() {
    }

    public static ApiServiceManager getInstance() {
        synchronized (ApiServiceManager.class) {
            if (instatnce == null) {
                instatnce = new ApiServiceManager();
            }
        }
        return instatnce;
    }


    private <T> T initApiService(Class<T> service) {
        return RetrofitManager.getInstance().create(service);
    }

    public <T> T getApiService(Class<T> clazz) {
        // The key is the canonical name, so lookups with the same interface share one proxy.
        T service = (T) mServiceInstances.get(clazz.getCanonicalName());
        if (service != null)
            return service;
        service = initApiService(clazz);
        mServiceInstances.put(clazz.getCanonicalName(), service);
        return service;
    }

}

package com.torvoro.baselibrary.remote.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Request body parameters; each instance() is a new, empty set.
 */
public class RequestParams {
    private final Map<String, Object> params = new HashMap<>();

    public static RequestParams instance() {
        return new RequestParams();
    }

    public RequestParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Map<String, Object> params() {
        return params;
    }
}

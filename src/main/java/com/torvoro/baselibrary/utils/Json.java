/*
 * Holds one shared Gson that skips static, transient, volatile and final fields in both
 * serializing and deserializing.
 */
package com.torvoro.baselibrary.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class Json {
    private static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC,
            Modifier.TRANSIENT, Modifier.VOLATILE, Modifier.FINAL).create();

    public static Gson gson() {
        return gson;
    }
}

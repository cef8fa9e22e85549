/*
 * Writes debug-level log lines under one fixed tag, only in debug builds, joining the non-null
 * arguments with two spaces; for example, langGe("a", null, 3) logs "a  3".
 */
package com.torvoro.baselibrary.utils;

import android.util.Log;

import com.torvoro.baselibrary.BuildConfig;

public class LogUtil {
    private static String tag = "langGe";

    public static void langGe(Object... msgs) {
        if (BuildConfig.DEBUG) Log.d(tag, words(msgs));
    }

    private static boolean empty(Object[] objects) {
        return objects == null || objects.length == 0;
    }

    private static String words(Object... objects) {
        boolean empty = empty(objects);
        if (empty) return "";
        String delimiter = "  ";
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            if (object != null) {
                builder.append(delimiter).append(object);
            }
        }
        // Every part is prefixed with the delimiter, so the leading one is cut off; if all
        // arguments are null, the builder is empty and "" results.
        return delimiter.length() <= builder.length() ? builder.substring(delimiter.length()) : "";
    }
}

/*
 * compress writes the string's UTF-8 bytes through gzip and Base64-encodes the result without line
 * breaks. uncompress decodes, gunzips and rebuilds the UTF-8 string.
 */
package com.torvoro.baselibrary.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text as gzip of its UTF-8 bytes, then Base64 on one line; uncompress is the inverse.
 */
public class GzipSaltUtils {

    public static String compress(String str) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of this block writes the gzip trailer, so toByteArray
        // below must run after the block, not inside it.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String uncompress(String str) throws IOException {
        // Android's Base64.decode throws IllegalArgumentException on bad input. Data that is not
        // gzip fails in the GZIPInputStream constructor with an IOException.
        byte[] data = Base64.decode(str, Base64.NO_WRAP);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = gzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

/*
 * Draws the bitmap through a clamped shader into a same-size ARGB_8888 bitmap from Glide's pool,
 * clipped to a rounded rectangle. equals, hashCode and the disk-cache key all depend only on the
 * radius, so Glide's caches treat two transforms with equal radii as one.
 */
package com.torvoro.baselibrary.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of the loaded bitmap; radius is in pixels of the bitmap. The size is kept.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.torvoro.baselibrary.glide.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radius;

    public GlideRoundTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The source size is used and outWidth/outHeight are ignored, so the output has the
        // input's dimensions.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha must be on so the cut-off corners outside the rounded rectangle stay transparent.
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Detaches the canvas from the result bitmap before handing it back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // For radius 8, this is ID.hashCode() * 31 + 8, matching equals, which compares only
        // radius.
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // ByteBuffer is big-endian by default, so radius 8 adds the bytes 00 00 00 08 after the ID
        // bytes.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}

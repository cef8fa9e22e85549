/*
 * ImageView that shows its bitmap only up to a percentage of its width, so it works as a progress
 * fill. setProgress stores the value and schedules a redraw. onDraw scales the drawable's bitmap
 * to the view size and clips it.
 */
package com.renvivan.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomerSeekBar extends ImageView {
    private Bitmap mBitmap;
    private Paint mBitPaint;
    private int progress;


    public CustomerSeekBar(Context context) {
        this(context, null);

    }

    public CustomerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitPaint.setFilterBitmap(true);
        mBitPaint.setDither(true);

    }

    /**
     * postInvalidate lets this be called from any thread.
     */
    public void setProgress(int pro) {
        progress = pro;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * super.onDraw is not called, so nothing is drawn unless every check below passes, and then
     * only the clipped bitmap appears.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        mBitmap = ((BitmapDrawable) drawable).getBitmap();
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        Bitmap b = Bitmap.createScaledBitmap(mBitmap, width, height, false);
        if (b == null) {
            return;
        }
        // Progress is a percentage of the width, multiplied before dividing to keep precision.
        // Progress 40 on a 500 px view gives 40 * 500 / 100 = 200 px visible; values above 100
        // just show the whole image.
        int clipWidth = progress * width / 100;
        canvas.clipRect(0, 0, clipWidth, height);//裁剪区域
        canvas.drawBitmap(b, 0f, 0f, mBitPaint);

        if (b != null && !b.isRecycled()) {
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        if (mBitmap != null) {
            mBitmap = null;
        }
        super.onDetachedFromWindow();
    }
}

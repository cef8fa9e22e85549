// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ), not the real SDK: what the stand-in
// native ads of this package share: the main-looper handler their events are posted to, the
// "not initialised" error, and the plain solid-colour content with a word on it that they show.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

final class StandIn {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final int COLOR = Color.rgb(30, 110, 220);
    /** The stand-in's ads are all single-image ads (1 and 4: one image, 2: video, 3: three images). */
    static final int PATTERN_IMAGE = 1;

    private StandIn() {
    }

    /** The error a load gets when GDTADManager.initWith was never called; null when initialised. */
    static AdError initError() {
        return GDTADManager.getInstance().isInitialized() ? null : new AdError(5004, "sdk not init");
    }

    static TextView label(Context context, String word) {
        TextView label = new TextView(context);
        label.setText(word);
        label.setTextColor(Color.WHITE);
        label.setTextSize(22);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(COLOR);
        return label;
    }

    /** A 640 x 360 picture in the ad colour with the word in the middle. */
    static Bitmap picture(String word) {
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(COLOR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(56);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(word, 320, 180 - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}

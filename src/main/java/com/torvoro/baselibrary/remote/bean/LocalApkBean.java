/*
 * Data holder for an app package's name, path, version and icon, where setIconForBase64 stores a
 * bitmap as a Base64 JPEG string in icon.
 */
package com.torvoro.baselibrary.remote.bean;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class LocalApkBean {
    public int id;
    public String apkName;
    public String localPath;
    public Bitmap bitmap;
    public String version;
    public String packageName;
    public String icon;
    public String typeFrom;
    public int width;
    public int height;
    public int status = 0;

    public void setIconForBase64(Bitmap bitmap){
        if (bitmap != null && !bitmap.isRecycled()) {
            //将Bitmap转换成base64
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;//JPEG 压缩质量，取值 0~100，越小画质越差
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Each pass recompresses at the current quality and then lowers it by 10, stopping
            // once bytes/1024, rounded down, is 20 or less; quality 0 is the last one tried, and
            // that result is kept even if it is still larger.
            while (baos.toByteArray().length / 1024 > 20 && quality >= 0) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }
            this.icon = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        }
    }
}

/*
 * Builds a share poster image and hands it to another app's share screen. The public entry point
 * loads an avatar from a URL with Glide, or decodes a drawable resource if the URL is empty or the
 * load fails, and passes a scaled bitmap to a callback. The callback loads a background image from
 * assets and layers onto it, in order: the avatar, the nickname, the stored user id and a QR code
 * for the share link. Each layer yields a new ARGB_8888 bitmap the size of the background. The
 * finished poster is written to a cache file and sent by an explicit ACTION_SEND intent, picked by
 * the channel string.
 */
package com.renvivan.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.glide.GlideApp;
import com.torvoro.baselibrary.glide.GlideRoundTransform;
import com.torvoro.baselibrary.utils.LogUtil;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.UIUtils;
import com.torvoro.baselibrary.zxing.QRCodeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SysShareManager {

    /**
     * Every new QR code is written to this one fixed path, so it overwrites the previous one.
     */
    private static final String QRCODE_NAME = "qr_code_image.jpg";//生成二维码的图片名称
    private static final String QRCODE_DIR_NAME = "qr_file_image";//生成二维码的图片目录

    /**
     * These are the channel values the switch in shareMomentRNoAppId matches. Any other value
     * still draws the poster but shares nothing.
     */
    public static final String SHARE_CHANNEL_WX = "wechat";
    public static final String SHARE_CHANNEL_MOMENT = "moment";
    private static SysShareManager instance = null;

    private SysShareManager() {
    }

    /**
     * The lock is taken on every call. The class has no instance fields, so the single instance is
     * only a call target.
     */
    public static SysShareManager getInstance() {
        synchronized (SysShareManager.class) {
            if (instance == null) instance = new SysShareManager();
        }
        return instance;
    }

    /**
     * The listener is called once on each path: load success, load failure, or an empty URL. The
     * bitmap it gets is width by height. icon_logo must decode to a bitmap, because resizeImage
     * reads the size of whatever is decoded.
     */
    private void downloadAvatar(String picUrl, int width, int height, int icon_logo, OnAvatarDownloadedListener listener) {
        if (!TextUtils.isEmpty(picUrl)) {
            GlideApp.with(BaseApplication.instance())
                    .asBitmap()
                    .load(picUrl)
                    .apply(new RequestOptions().transform(new GlideRoundTransform(30)))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@androidx.annotation.NonNull Bitmap resource, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                            listener.onAvatarDownloaded(resizeImage(resource, width, height));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Bitmap errorBp = BitmapFactory.decodeResource(BaseApplication.instance().getResources(), icon_logo);
                            listener.onAvatarDownloaded(resizeImage(errorBp, width, height));
                        }
                    });
        } else {
            Bitmap errorBp = BitmapFactory.decodeResource(BaseApplication.instance().getResources(), icon_logo);
            listener.onAvatarDownloaded(resizeImage(errorBp, width, height));
        }
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept. For example, 200x100 scaled
     * to 100x100 uses factors 0.5 and 1.0. The source must be non-null and non-empty.
     */
    private Bitmap resizeImage(Bitmap source, int dstWidth, int dstHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        float scaleWidth = ((float) dstWidth) / width;
        float scaleHeight = ((float) dstHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /*
     * 在空Bitmap上画Bitmap
     * */
    private Bitmap drawBitmap(Bitmap src, Bitmap dst, float x, float y) {
        // The result has src's size, and any part of dst beyond it is clipped. A null input
        // returns null.
        if (src == null || dst == null) return null;
        // 可以在这里判断边界进行越界处理
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, paint);
        canvas.drawBitmap(dst, x, y, paint);
        // A save followed at once by restore leaves the canvas unchanged.
        canvas.save();
        canvas.restore();
        return result;
    }

    /*
     * 在空Bitmap上画文本
     * */
    private Bitmap drawText(Bitmap dst, String text, float x, float y, Paint paint) {
        // 可以在这里判断边界进行越界处理
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); //去锯齿
        // The text is drawn onto a fresh copy, so dst is left unchanged and the caller still owns
        // it. The setFlags call above replaces all of the paint's flags with anti-aliasing only.
        Bitmap result = Bitmap.createBitmap(dst.getWidth(), dst.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(dst, 0, 0, paint);
        // y is the text baseline, so the glyphs sit above it.
        canvas.drawText(text, x, y, paint);
        canvas.save();
        canvas.restore();
        return result;
    }


    /**
     * The QR code is written to a file, decoded back, and placed with its top-left corner at (x,
     * y).
     */
    private Bitmap drawQrCode(Bitmap srcBp, String url, int qrSize, int x, int y) {
        Bitmap devBp = BitmapFactory.decodeFile(createQrCode(url, qrSize, qrSize));
        return drawBitmap(srcBp, devBp, x, y);
    }

    private String createQrCode(String url, int width, int height) {
        // A zero size falls back to 220 pixels. The only caller passes 180.
        if (width == 0) width = 220;
        if (height == 0) height = 220;
        // mkdir creates only the last directory, so the external cache directory must already
        // exist.
        String qrPath = UIUtils.getExternalCacheDir().getPath() + (File.separator + QRCODE_DIR_NAME);
        File file = new File(qrPath);
        if (!file.exists()) file.mkdir();
        String qrName = qrPath + File.separator + QRCODE_NAME;
        boolean isSuccess = QRCodeUtil.createQRCodeImage(url, width, height, qrName);
        return isSuccess ? qrName : null;
    }

    /**
     * The layer order matters, because later layers are drawn over earlier ones. A null avatar is
     * not checked here. resizeImage then throws, the catch below swallows it, and nothing is
     * shared.
     */
    private void shareMomentRNoAppId(Context context, String shareChannelWx, String nickname, Bitmap srcBp, Bitmap touxiang, String shareUrl) {
        if (srcBp == null || context == null || shareChannelWx == null || nickname == null) {
            return;
        }
        try {
            Paint vipTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap newTOuxiang = resizeImage(touxiang, 100, 100);
            // The avatar is scaled to 100x100, and its top-left corner goes at (50, 1100) on the
            // background.
            Bitmap tempBp = drawBitmap(srcBp, newTOuxiang, 50, 1100);
            // Both avatar bitmaps can be recycled here, because drawBitmap has already copied
            // their pixels into tempBp.
            if (touxiang != null) {
                touxiang.recycle();
            }
            if (newTOuxiang != null) {
                newTOuxiang.recycle();
            }
            // Names of more than 5 characters are cut to 5 plus "..", so "abcdefg" becomes
            // "abcde..", and "abcde" stays as it is.
            if (nickname.length() > 5) {
                nickname = nickname.substring(0, 5) + "..";
            }
            // The nickname is drawn in opaque black at 34px on baseline (278, 1123). The later
            // size change to 43 affects only the user id.
            vipTxtPaint.setTextSize(34);
            vipTxtPaint.setColor(0xff000000);
            tempBp = drawText(tempBp, nickname, 278, 1123, vipTxtPaint);
            vipTxtPaint.setTextSize(43);
            // This reads the user id from preferences, which shows 0 when the key is absent.
            long userId = PrefUtil.getLong("USERID", 0L);
            tempBp = drawText(tempBp, String.valueOf(userId), 235, 1020, vipTxtPaint);
            // The QR code is 180x180 and its top-left corner goes at (500, 1054).
            tempBp = drawQrCode(tempBp, shareUrl, 180, 500, 1054);
            File file;
            switch (shareChannelWx) {
                case SHARE_CHANNEL_WX:
                    // The position argument gives share_1 for friends and share_0 for moments, so
                    // the two channels use separate files. The poster is recycled only after its
                    // data is written.
                    file = getFileByBitmap(tempBp, 1);
                    if (tempBp != null) {
                        tempBp.recycle();
                    }
                    shareWXImage(context, file);
                    break;
                case SHARE_CHANNEL_MOMENT:
                    file = getFileByBitmap(tempBp, 0);
                    if (tempBp != null) {
                        tempBp.recycle();
                    }
                    shareMomentImage(context, file);
                    break;
            }
        } catch (Exception e) {
            // Failures, including a missing target activity, are only printed, and the caller gets
            // no signal.
            e.printStackTrace();
        }
    }

    /**
     * 将图片转换成文件保存到指定文件夹下
     *
     * @param bitmap 要保存的Bitmap
     * @return 保存的文件
     */
    private static File getFileByBitmap(Bitmap bitmap, int position) {
        //将要保存图片的路径
        String fileName = UIUtils.getExternalCacheDir().getPath() + File.separator + "sharePic";
        File dir = new File(fileName);
        if (!dir.exists()) dir.mkdir();
        File file = new File(fileName + File.separator + "share_" + position + ".png");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            if (null != bitmap) {
                // The data is written as JPEG at quality 100, whatever the file extension. A null
                // bitmap leaves an empty file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            }
        } catch (FileNotFoundException e) {
            // If the stream cannot be opened, the File is still returned, even though nothing was
            // written to it.
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 分享图片到微信好友
     */
    private void shareWXImage(Context context, File fileImage) {
        Intent intent = new Intent();
        // The explicit component targets one activity in another app's package. If that app is not
        // installed, startActivity throws ActivityNotFoundException.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri shareUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 处理7.0以上
            LogUtil.langGe("APPLICATION_ID  : com.renvivan.xfty");
            shareUri = FileProvider.getUriForFile(context, "com.renvivan.xfty.AppFileProvider", fileImage);
        } else {
            shareUri = Uri.fromFile(fileImage);
        }
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        context.startActivity(intent);
    }

    /**
     * 分享到朋友圈
     */
    private void shareMomentImage(Context context, File fileImage) {
        Intent intent = new Intent();
        // This matches shareWXImage except for the target activity.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri shareUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 处理7.0以上
            LogUtil.langGe("APPLICATION_ID  : com.renvivan.xfty");
            shareUri = FileProvider.getUriForFile(context, "com.renvivan.xfty.AppFileProvider", fileImage);
        } else {
            shareUri = Uri.fromFile(fileImage);
        }
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        context.startActivity(intent);
    }

    /**
     * Work finishes asynchronously, so this returns before sharing happens. resource is an assets
     * path. The avatar is fetched at 130x130 and later scaled to 100x100.
     */
    public void shareToWeiXinFriend(Context context, String shareChannelWx, String imageUrl, String nickname, String resource, String shareUrl, int icon_logo) {
        downloadAvatar(imageUrl, 130, 130, icon_logo, new OnAvatarDownloadedListener() {
            @Override
            public void onAvatarDownloaded(Bitmap bitmap) {
                // The background is loaded only after the avatar arrives. If it is null,
                // shareMomentRNoAppId returns without sharing.
                Bitmap srcBp = UIUtils.getImageFromAssetsFile(resource);
                shareMomentRNoAppId(context, shareChannelWx, nickname, srcBp, bitmap, shareUrl);
            }
        });
    }

    /**
     * downloadAvatar invokes this callback once per call.
     */
    public interface OnAvatarDownloadedListener {
        void onAvatarDownloaded(Bitmap bitmap);
    }

}

/*
 * Registers app-wide Glide options through the GlideModule annotation: a 20 MiB memory LRU and a
 * 100 MiB disk cache in a two-level folder under external storage. Manifest parsing is off, so
 * modules declared only in the manifest are ignored.
 */
package com.torvoro.baselibrary.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

@GlideModule
public class GlideConfiguration extends AppGlideModule {

    /**
     * File.separator keeps the nested relative path valid for the platform's file system.
     */
    public static final String DISK_CACHE_NAME = "langge"+ File.separator+"image_cache";
    /**
     * 调整缓存并持久化到硬盘上，需要为Glide配制这个东西.
     */
    @Override
    public void applyOptions(@NonNull Context context, GlideBuilder builder) {
        // 内存缓存大小为20M
        builder.setMemoryCache(new LruResourceCache(20 * 1024 * 1024));
        // 磁盘缓存，设置缓存大小为100M
        builder.setDiskCache(new GlideCacheDiskCacheFactory(context, DISK_CACHE_NAME, 100 * 1024 * 1024));
    }

    /**
     * 如果这个开关关闭了就不会去检查Glide模块并检验其版本
     * 生产环境就无须再次解析清单进行多次检查了，这样普通用户的加载时间也能减少
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}

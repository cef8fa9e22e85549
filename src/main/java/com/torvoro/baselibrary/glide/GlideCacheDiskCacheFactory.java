/*
 * Gives Glide a disk LRU cache stored under the external storage root rather than in app-private
 * storage. The shorter constructors fill in Glide's default folder name and size and delegate to
 * the full one, whose directory getter runs only when Glide builds the cache.
 */
package com.torvoro.baselibrary.glide;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public class GlideCacheDiskCacheFactory extends DiskLruCacheFactory {

    public GlideCacheDiskCacheFactory(Context context) {
        this(context, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
    }

    public GlideCacheDiskCacheFactory(Context context, long diskCacheSize) {
        this(context, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR, diskCacheSize);
    }

    public GlideCacheDiskCacheFactory(Context context, String diskCacheName, long diskCacheSize) {
        super(new CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                // 缓存放在外部存储根目录下
                File cacheDirectory = Environment.getExternalStorageDirectory();
                // With no directory, DiskLruCacheFactory builds no disk cache.
                if (cacheDirectory == null) {
                    return null;
                }
                return diskCacheName != null ? new File(cacheDirectory, diskCacheName) : cacheDirectory;
            }
        }, diskCacheSize);
    }

}

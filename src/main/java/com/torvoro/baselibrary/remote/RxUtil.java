/*
 * Supplies a transformer, applied with compose, that runs an Observable's subscription work on
 * RxJava's io scheduler and delivers its items, errors and completion on the Android main thread.
 */
package com.torvoro.baselibrary.remote;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    /**
     * Subscribes on an I/O thread and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> schedulerHelper() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn picks where the source does its work; observeOn switches only what
                // comes after it, so subscribers run on the main thread.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}

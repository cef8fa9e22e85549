package com.torvoro.baselibrary.remote.base;

import com.torvoro.baselibrary.remote.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

/**
 * Unwraps a BaseResponse. On success it emits data once, or completes when there is none;
 * otherwise it fails with ApiException carrying the server code and message.
 */
public class DataFunction<T> implements Function<BaseResponse<T>, Observable<T>> {
    @Override
    public Observable<T> apply(final BaseResponse<T> baseResponse) throws Exception {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) throws Exception {
                if (baseResponse.isSuccess()) {
                    if (baseResponse.data != null) e.onNext(baseResponse.data);
                    else e.onComplete();
                } else {
                    e.onError(new ApiException(baseResponse.code,baseResponse.message));
                }
            }
        });
    }
}

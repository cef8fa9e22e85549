/*
 * Base observer for the network Observables: subclasses supply onSuccess and may override
 * onFailure, while the final Observer callbacks do the bookkeeping. onSubscribe stores the
 * Disposable and adds it to the optional CompositeDisposable. The first onNext, onError or
 * onComplete then removes it and clears both references. Errors are wrapped into ApiException
 * before onFailure sees them.
 */
package com.torvoro.baselibrary.remote;

import android.text.TextUtils;

import com.torvoro.baselibrary.remote.exception.ApiException;
import com.torvoro.baselibrary.utils.UIUtils;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

import retrofit2.HttpException;

public abstract class ResponseObserver<VM> implements Observer<VM> {

    @Nullable
    private CompositeDisposable compositeDisposable;

    private Disposable disposable;

    private void onBefore() {
    }

    /**
     * When a container is present, remove() also disposes the subscription, so after the first
     * onNext the upstream is cancelled; nulling compositeDisposable makes any later call a no-op.
     */
    private void finish() {
        if (compositeDisposable != null) {
            compositeDisposable.remove(disposable);
            compositeDisposable = null;
            disposable = null;
        }
    }

    protected ResponseObserver(@Nullable CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    public abstract void onSuccess(VM model);


    /**
     * Overrides that skip super lose both the toast and the report; the report is sent only when
     * message and display message are both non-empty.
     */
    public void onFailure(ApiException e) {
        NetWorkExceptionHandle.handleError(e);
        if (!TextUtils.isEmpty(e.getDisplayMessage()) && !TextUtils.isEmpty(e.getMessage())){
            UIUtils.reportBugly("张三 网络请求出现 onFailure " + e.getMessage() + "#" + e.getDisplayMessage());
        }
    }

    /**
     * 收到数据后先交给 {@link #onSuccess(Object)}，再释放订阅
     */
    @Override
    public final void onNext(VM model) {
        onSuccess(model);
        finish();
    }

    @Override
    public final void onError(Throwable throwable) {
        ApiException apiException;
        // HTTP failures keep their status, e.g. a 404 becomes code 404; anything else, such as an
        // I/O or parsing error, gets -1999.
        if (throwable instanceof HttpException) {
            HttpException exception = ((HttpException) throwable);
            if (exception.code() == 401) {
                apiException = new ApiException(exception, 401);
            } else {
                apiException = new ApiException(throwable, exception.code());
            }
        } else {
            apiException = new ApiException(throwable, -1999);
        }
        this.onFailure(apiException);
        finish();
    }

    @Override
    public final void onComplete() {
        finish();
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // validate refuses a second Disposable while one is held and disposes the newcomer, so a
        // duplicate onSubscribe never reaches the container.
        if (EndConsumerHelper.validate(this.disposable, d, getClass())) {
            if (compositeDisposable != null) {
                compositeDisposable.add(d);
            }
            this.disposable = d;
            this.onBefore();
        }
    }
}

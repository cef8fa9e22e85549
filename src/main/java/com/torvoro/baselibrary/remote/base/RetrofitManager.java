/*
 * Owns the single Retrofit instance, and the OkHttp client behind it, that every service interface
 * is created from. The constructor builds the client first and then builds Retrofit on top of it,
 * with RxJava2 call adapters, Gson conversion and a base URL chosen once by HostUrl.api().
 */
package com.torvoro.baselibrary.remote.base;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static final int DEFAULT_TIME_OUT = 20;//超时时间 20s
    private static final int DEFAULT_READ_TIME_OUT = 20;
    private static RetrofitManager instance = null;
    private Retrofit mRetrofit;
    /**
     * Created without a level being set; the getter lets callers change what gets logged.
     */
    private HttpLoggingInterceptor mHttpLoggingInterceptor;

    public HttpLoggingInterceptor getHttpLoggingInterceptor() {
        return mHttpLoggingInterceptor;
    }

    private OkHttpClient mOkHttp;

    private RetrofitManager() {
        GsonConverterFactory factory = GsonConverterFactory.create();
        // Must run before initRetrofit, which hands mOkHttp to the builder; in the reverse order
        // the builder would get null.
        initOkHttp();
        initRetrofit(factory);
    }

    private void initRetrofit(GsonConverterFactory factory) {
        mRetrofit = new Retrofit.Builder()
                /**
                 * OkHttp  client
                 */
                .client(mOkHttp)
                /**
                 * RxJava2
                 */
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                /**
                 * Gson 转换, Api 域名由 HostUrl 统一管理
                 */
                .addConverterFactory(factory)
                .baseUrl(HostUrl.api())
                .build();
    }

    private void initOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connection failures are retried, and each of connect, write and read gives up after 20
        // seconds.
        builder.retryOnConnectionFailure(true)
                .addInterceptor(mHttpLoggingInterceptor = new HttpLoggingInterceptor())
                .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        mOkHttp = builder.build();
    }

    /**
     * @return RetrofitManager
     */
    public static RetrofitManager getInstance() {
        // The lock is taken on every call, so only one manager is ever built.
        synchronized (RetrofitManager.class) {
            if (instance == null) {
                instance = new RetrofitManager();
            }
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}

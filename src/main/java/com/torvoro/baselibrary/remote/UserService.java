/*
 * Declares the backend endpoints as a Retrofit interface that LoaderUser calls. No annotation
 * carries a path: each method takes the complete address through @Url and its headers through
 * @HeaderMap, so host and path come entirely from the caller. Return types set what arrives: a
 * BaseResponse<T> envelope, a raw BaseResponse, a bare KSConfigModel, or a Retrofit Response when
 * the HTTP status itself matters. Bodies are String or Map, and their wire format depends on the
 * converters of the Retrofit instance that creates the proxy.
 */
package com.torvoro.baselibrary.remote;

import com.torvoro.baselibrary.ad.model.KSConfigModel;
import com.torvoro.baselibrary.remote.base.BaseResponse;
import com.torvoro.baselibrary.remote.bean.InviteCodeBean;
import com.torvoro.baselibrary.remote.bean.ShareBean;
import com.torvoro.baselibrary.remote.bean.UpdateBean;
import com.torvoro.baselibrary.remote.bean.UserBean;
import com.torvoro.baselibrary.remote.bean.UserMoneyBean;
import com.torvoro.baselibrary.remote.bean.UserRecoverBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface UserService {
    /**
     * 注册
     */
    @POST
    Observable<BaseResponse<UserBean>> registerLang(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap
    );

    /**
     * 绑定微信
     */
    @POST
    Observable<BaseResponse<UserBean>> bindWechatLang(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap
    );

    /**
     * 检测更新
     */
    @GET()
    Observable<BaseResponse<UpdateBean>> checkUpdateLang(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap
    );


    /**
     * 请求后台获取广告配置
     */
    @GET
    Observable<BaseResponse> requestAdConfig(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap
    );

    /**
     * 请求服务器获取快手广告配置
     */
    @GET
    Observable<KSConfigModel> requestKSAdConfig(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap
    );

    /**
     * 请求后台获取注册接口配置
     */
    @GET
    Observable<BaseResponse> requestConfigRegister(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap
    );

    /**
     * 上传视频广告数据
     */
    @POST
    Observable<BaseResponse> reportUserVideoMsg(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap,
            @Body String postBody
    );


    /**
     * 请求分享配置
     */
    @GET
    Observable<BaseResponse<ShareBean>> requestShareAPKUrl(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap
    );


    /**
     * 发送邀请码到服务器
     */
    @POST()
    Observable<BaseResponse<InviteCodeBean>> sendMyInviteCode(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap,
            @Body Map<String, Object> postBody
    );

    /**
     * 发送视频广告数据
     */
    @POST
    Observable<Response<Void>> reportPlayVideoAdMsg(
            @Url String url,
            @HeaderMap Map<String, String> headerMap,
            @Body String body
    );


    /**
     * 获取用户恢复状态
     */
    @GET
    Observable<BaseResponse<UserRecoverBean>> getUserRecover(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap
    );

    /**
     * 提交首次触发视频广告的codeId
     */
    @POST()
    Observable<BaseResponse> reportFirstVideoCodeId(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap,
            @Body String postBody
    );

    /**
     * 上传用户余额
     */
    @POST
    Observable<BaseResponse<UserMoneyBean>> addMoneyForUser(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap,
            @Body Map<String, Object> body
    );

    /**
     * 上报视频广告点击或展示
     */
    @POST
    Observable<Response<Double>> reportVideoClickOrExpose(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap,
            @Body Map<String, Object> body
    );

    /**
     * 提交缓存出错的广告
     */
    @POST
    Observable<BaseResponse> reportCacheErrorAd(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap,
            @Body String postBody
    );

    /**
     * 上报缓存广告展示
     */
    @POST
    Observable<BaseResponse> reportCacheAdExposure(
            @Url String url,
            @HeaderMap Map<String, Object> headerMap,
            @Body String postBody
    );
}

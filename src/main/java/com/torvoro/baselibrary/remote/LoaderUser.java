/*
 * Builds the app's backend calls as RxJava Observables, one method per endpoint, behind a lazily
 * created singleton. Each method joins HostUrl.api() with a path, most of them prefixed by
 * getBizName(), attaches RequestHeaders.headersLang(), and calls the matching UserService method.
 * Calls returning BaseResponse<T> are unwrapped to T through DataFunction, while the rest hand
 * back the raw body or a Retrofit Response. Every chain ends with RxUtil.schedulerHelper(), and no
 * request is sent until something subscribes.
 */
package com.torvoro.baselibrary.remote;

import com.torvoro.baselibrary.ad.model.KSConfigModel;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.remote.base.ApiServiceManager;
import com.torvoro.baselibrary.remote.base.BaseResponse;
import com.torvoro.baselibrary.remote.base.DataFunction;
import com.torvoro.baselibrary.remote.base.HostUrl;
import com.torvoro.baselibrary.remote.base.RequestHeaders;
import com.torvoro.baselibrary.remote.base.RequestParams;
import com.torvoro.baselibrary.remote.bean.InviteCodeBean;
import com.torvoro.baselibrary.remote.bean.ShareBean;
import com.torvoro.baselibrary.remote.bean.UpdateBean;
import com.torvoro.baselibrary.remote.bean.UserBean;
import com.torvoro.baselibrary.remote.bean.UserMoneyBean;
import com.torvoro.baselibrary.remote.bean.UserRecoverBean;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.Map;

import retrofit2.Response;

public class LoaderUser {
    /**
     * Concatenates without adding a separator, so every path passed in starts with a slash.
     */
    private static String getApi(String url) {
        return HostUrl.api() + url;
    }

    /**
     * Looks the Retrofit proxy up from ApiServiceManager on every call; this class keeps no
     * reference to it.
     */
    private <T> T getService(Class<T> service) {
        return ApiServiceManager.getInstance().getApiService(service);
    }

    /**
     * Ids below 3 use /ctr-mario and all others /ctr-bohemian; with AppInfo's initial appId of 60
     * the result is /ctr-bohemian.
     */
    private String getBizName() {
        return AppInfo.appId() < 3 ? "/ctr-mario" : "/ctr-bohemian";
    }

    /**
     * 注册
     */
    public Observable<UserBean> registerLang() {
        // The two account endpoints use a fixed /ctr-user prefix instead of getBizName();
        // DataFunction then turns BaseResponse<UserBean> into UserBean.
        return getService(UserService.class)
                .registerLang(getApi("/ctr-user/api/user/register"), RequestHeaders.headersLang())
                .flatMap(new DataFunction<>())
                .compose(RxUtil.<UserBean>schedulerHelper());
    }

    /**
     * 绑定微信
     */
    public Observable<UserBean> bindWechatLang(String authorization) {
        // authorization goes into the query string unencoded, so it has to consist of characters
        // that are legal in a query value.
        return getService(UserService.class)
                .bindWechatLang(getApi("/ctr-user/api/user/bind?code=" + authorization), RequestHeaders.headersLang())
                .flatMap(new DataFunction<>())
                .compose(RxUtil.<UserBean>schedulerHelper());
    }

    /**
     * 检测更新
     */
    public Observable<UpdateBean> checkUpdateLang() {
        return getService(UserService.class)
                .checkUpdateLang(getApi(getBizName() + "/api/version"), RequestHeaders.headersLang())
                .flatMap(new DataFunction<>())
                .compose(RxUtil.<UpdateBean>schedulerHelper());
    }

    /**
     * 请求后台获取广告配置
     */
    public Observable<BaseResponse> requestAdConfig() {
        // No DataFunction step, so subscribers get the whole envelope; market is read at call
        // time, e.g. /ctr-bohemian/api/config/aya/60/default while setVersion has not resolved a
        // channel.
        return getService(UserService.class)
                .requestAdConfig(getApi(getBizName() + "/api/config/aya/" + AppInfo.appId() + "/" + AppInfo.market), RequestHeaders.headersLang())
                .compose(RxUtil.<BaseResponse>schedulerHelper());
    }

    /**
     * 请求服务器获取快手广告配置
     */
    public Observable<KSConfigModel> requestKSAdConfig() {
        // The body maps straight to KSConfigModel with no envelope to unwrap.
        return getService(UserService.class)
                .requestKSAdConfig(getApi(getBizName() + "/api/config/adSdk/ks/" + AppInfo.appId()), RequestHeaders.headersLang())
                .compose(RxUtil.<KSConfigModel>schedulerHelper());
    }

    /**
     * 请求后台获取注册接口配置
     */
    public Observable<BaseResponse> requestConfigRegister() {
        return getService(UserService.class)
                .requestConfigRegister(getApi(getBizName() + "/api/config/register"), RequestHeaders.headersLang())
                .compose(RxUtil.<BaseResponse>schedulerHelper());
    }

    /**
     * 上传视频广告数据
     */
    public Observable<BaseResponse> reportUserVideoMsg(String adName, String sp) {
        Map<String, Object> headers = RequestHeaders.headersLang();
        // The body is one comma-joined string, e.g. adName "x" and sp "y" send "x,y".
        String adInfo = adName + "," + sp;
        return getService(UserService.class)
                .reportUserVideoMsg(getApi(getBizName() + "/api/user_recover/aya"), headers, adInfo)
                .compose(RxUtil.<BaseResponse>schedulerHelper());
    }

    /**
     * 请求分享配置
     */
    public Observable<ShareBean> requestShareAPKUrl() {
        return getService(UserService.class)
                .requestShareAPKUrl(getApi(getBizName() + "/api/config/share"), RequestHeaders.headersLang())
                .flatMap(new DataFunction<>())
                .compose(RxUtil.<ShareBean>schedulerHelper());
    }

    /**
     * 发送邀请码到服务器
     */
    public Observable<InviteCodeBean> sendMyInviteCode(String promotionCode) {
        // The map body carries the promotion code under the key code.
        return getService(UserService.class)
                .sendMyInviteCode(getApi(getBizName() + "/api/share/add"), RequestHeaders.headersLang(), RequestParams.instance().put("code", promotionCode).params())
                .flatMap(new DataFunction<>())
                .compose(RxUtil.<InviteCodeBean>schedulerHelper());
    }

    /**
     * 发送视频广告数据
     */
    public Observable<Response<Void>> reportPlayVideoAdMsg(String postInfo) {
        // Sends only a JSON Content-Type header instead of headersLang() and yields
        // Response<Void>, so subscribers judge success by the HTTP status, not by a body.
        return getService(UserService.class)
                .reportPlayVideoAdMsg(getApi(getBizName() + "/api/box/aya"), Collections.singletonMap("Content-Type", "application/json"), postInfo)
                .compose(RxUtil.<Response<Void>>schedulerHelper());
    }

    /**
     * 获取用户恢复状态
     */
    public Observable<UserRecoverBean> requestUserRecover() {
        // Shares its address with reportFirstVideoCodeId; this one is a GET and the other a POST.
        return getService(UserService.class)
                .getUserRecover(getApi(getBizName() + "/api/user_recover"), RequestHeaders.headersLang())
                .flatMap(new DataFunction<>())
                .compose(RxUtil.<UserRecoverBean>schedulerHelper());
    }

    /**
     * 提交首次触发视频广告的codeId
     */
    public Observable<BaseResponse> reportFirstVideoCodeId(String postInfo) {
        return getService(UserService.class)
                .reportFirstVideoCodeId(getApi(getBizName() + "/api/user_recover"), RequestHeaders.headersLang(), postInfo)
                .compose(RxUtil.<BaseResponse>schedulerHelper());
    }

    /**
     * 上传用户余额
     */
    public Observable<UserMoneyBean> addMoneyForUser(boolean update, int type, int money, int flag) {
        // Body keys differ from the parameter names: flag travels as source, the rest under their
        // own names.
        RequestParams requestParams = RequestParams.instance();
        requestParams.put("update", update);
        requestParams.put("type", type);
        requestParams.put("money", money);
        requestParams.put("source", flag);

        return getService(UserService.class)
                .addMoneyForUser(getApi(getBizName() + "/api/user_money"), RequestHeaders.headersLang(), requestParams.params())
                .flatMap(new DataFunction<>())
                .compose(RxUtil.<UserMoneyBean>schedulerHelper());
    }

    /**
     * 上报视频广告点击或展示
     */
    public Observable<Response<Double>> reportVideoClickOrExpose(int type, int flag, int rewardMoney) {
        // Parameters map to body keys as follows: flag to sdk, type to action, rewardMoney to
        // inventory.
        RequestParams requestParams = RequestParams.instance();
        requestParams.put("sdk", flag);
        requestParams.put("action", type);
        requestParams.put("inventory", rewardMoney);
        return getService(UserService.class)
                .reportVideoClickOrExpose(getApi(getBizName() + "/api/user_recover/lidless"), RequestHeaders.headersLang(), requestParams.params())
                .compose(RxUtil.<Response<Double>>schedulerHelper());
    }

    /**
     * 提交缓存出错的广告
     */
    public Observable<BaseResponse> reportCacheErrorAd(String adStr, int sdk) {
        // sdk becomes the last path segment after appId, e.g. appId 60 and sdk 2 give
        // /ctr-bohemian/api/box/loading/60/2; reportCacheAdExposure below builds its URL the same
        // way under /exposure.
        return getService(UserService.class)
                .reportCacheErrorAd(getApi(getBizName() + "/api/box/loading/" + AppInfo.appId() + "/" + sdk), RequestHeaders.headersLang(), adStr)
                .compose(RxUtil.<BaseResponse>schedulerHelper());
    }

    /**
     * 上报缓存广告展示
     */
    public Observable<BaseResponse> reportCacheAdExposure(String postInfo, int sdk) {
        return getService(UserService.class)
                .reportCacheAdExposure(getApi(getBizName() + "/api/box/exposure/" + AppInfo.appId() + "/" + sdk), RequestHeaders.headersLang(), postInfo)
                .compose(RxUtil.<BaseResponse>schedulerHelper());
    }

    /**
     * INSTANCE is created when Holder is first touched, on the first getInstance call, and class
     * initialization runs once, so every thread gets the same object without explicit locking.
     */
    public static LoaderUser getInstance() {
        return LoaderUser.Holder.INSTANCE;
    }

    private static class Holder {
        private static final LoaderUser INSTANCE = new LoaderUser();
    }

    private LoaderUser() {
    }

}

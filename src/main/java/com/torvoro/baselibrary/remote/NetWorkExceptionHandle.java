/*
 * Turns an ApiException into a toast through the application context: status 401 gets the
 * login-expired message, and every other code gets a generic network-error message.
 */
package com.torvoro.baselibrary.remote;

import com.torvoro.baselibrary.base.BaseApplication;
import com.torvoro.baselibrary.remote.exception.ApiException;
import com.torvoro.baselibrary.utils.TToast;

class NetWorkExceptionHandle {

    /**
     * 统一处理不同错误的 toast 展示
     * @param e ApiException
     */
    static void handleError(ApiException e){
        if (e.getCode() == 401){
            TToast.show(BaseApplication.instance(),"登录已过期，请退出登录");
        } else {
            TToast.show(BaseApplication.instance(),"网络请求异常，请稍后再试");
        }
    }

}

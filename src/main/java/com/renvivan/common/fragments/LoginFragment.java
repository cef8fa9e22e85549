/*
 * Login screen fragment with a pulsing button, an agreement checkbox and two agreement links. When
 * the checkbox is ticked, the button starts WeChat authorization, and links open their pages in
 * WebViewActivity. onInit finds the views, registers the WeChat API and hands this fragment to
 * WXEntryActivity, and the WeChat reply arrives in onResp. onDestroyView calls removeWechat. Login
 * results reach the host, which must be a WelcomeActivity, as an auth code or an empty string.
 */
package com.renvivan.common.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvoro.baselibrary.base.BaseFragment;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.utils.TToast;
import com.torvoro.baselibrary.utils.UIUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvivan.common.activity.WebViewActivity;
import com.renvivan.common.activity.WelcomeActivity;
import com.renvivan.common.utils.ContantsUtil;
import com.renvivan.xfty.R;
import com.renvivan.xfty.wxapi.WXEntryActivity;

import java.util.Objects;

public class LoginFragment extends BaseFragment implements View.OnClickListener, IWXAPIEventHandler {
    private ImageView login_check;
    private TextView login_btn, login_yonghu, login_yinsi;
    /**
     * Starts ticked, so login is allowed until the user clears the checkbox; onClick flips it and
     * swaps icon_checkbox_1 (cleared) and icon_checkbox_2 (ticked).
     */
    private boolean isCheck = true;
    private IWXAPI api;

    @Override
    protected void setListener() {
        login_btn.setOnClickListener(this);
        login_check.setOnClickListener(this);
        login_yonghu.setOnClickListener(this);
        login_yinsi.setOnClickListener(this);
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onInit() {
        login_btn = findView(R.id.login_btn);
        login_check = findView(R.id.login_check);
        login_yonghu = findView(R.id.login_yonghu);
        login_yinsi = findView(R.id.login_yinsi);
        // Skipped while isCheck keeps its initial value of true.
        if (!isCheck) {
            login_check.setImageResource(R.mipmap.icon_checkbox_1);
        }
        api = WXAPIFactory.createWXAPI(getActivity(), ContantsUtil.APP_ID, false);
        api.registerApp(ContantsUtil.APP_ID);
        // Hands this fragment, as an IWXAPIEventHandler, to WXEntryActivity; onResp below is where
        // the authorization reply is handled.
        WXEntryActivity.addCallBack(this);
        // Scales between 100% and 93% around the view's centre, 500 ms each way, reversing
        // forever, so the button pulses.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.93f, 1.0f, 0.93f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        //这里开始执行动画
        login_btn.startAnimation(scaleAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.login_btn) {
            // Drops rapid repeat taps so only one auth request goes out.
            if (UIUtils.isFastClick())
                return;
            if (isCheck) {
                // With no WeChat app id configured, login goes ahead with an empty code instead of
                // contacting WeChat.
                if (TextUtils.isEmpty(ContantsUtil.APP_ID)) {
                    ((WelcomeActivity) Objects.requireNonNull(getActivity())).wechatLogin("");
                    return;
                }
                // Without WeChat installed the user is warned, and login still proceeds with an
                // empty code.
                if (!api.isWXAppInstalled()) {
                    TToast.show(getActivity(), "提现功能需要使用微信，记得安装哦");
                    ((WelcomeActivity) Objects.requireNonNull(getActivity())).wechatLogin("");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for profile access; state carries STATE_LOGIN so the reply
                // can be matched to this request.
                req.scope = "snsapi_userinfo";
                req.state = ContantsUtil.STATE_LOGIN;
                api.sendReq(req);
            } else {
                TToast.show(getActivity(), "请先阅读相关协议");
            }
        } else if (i == R.id.login_yonghu) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("webUrl", AppInfo.User_agree);
                getActivity().startActivity(intent);
            }

        } else if (i == R.id.login_yinsi) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("webUrl", AppInfo.Yinsi_agree);
                getActivity().startActivity(intent);
            }
        } else if (i == R.id.login_check) {
            if (isCheck) {
                isCheck = false;
                login_check.setImageResource(R.mipmap.icon_checkbox_1);
            } else {
                isCheck = true;
                login_check.setImageResource(R.mipmap.icon_checkbox_2);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TToast.reset();
        WXEntryActivity.removeWechat();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Nothing happens if the fragment is no longer attached, since the host activity is needed
        // to continue login.
        if (getActivity() != null) {
            // errCode 0 is WeChat's success code; only then is the reply cast to SendAuth.Resp to
            // read the auth code, and any failure or cancel yields an empty code.
            if (resp.errCode == 0) {
                ((WelcomeActivity) getActivity()).wechatLogin(((SendAuth.Resp) resp).code);
            } else {
                ((WelcomeActivity) getActivity()).wechatLogin("");
            }
        }

    }
}

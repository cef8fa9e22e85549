/*
 * Receives login or share results and fans each request or response out to every handler
 * registered in a static map, then closes itself. Handlers are keyed by their class's simple name,
 * so each class has at most one entry, and the map lives across activity instances until
 * removeWechat empties it.
 */
package com.renvivan.xfty.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录
 */

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Static, so registrations outlive any one activity; callers remove them with removeWechat.
     */
    private static final Map<String, IWXAPIEventHandler> iwxapiEventHandlers = new HashMap<>();


    public static void removeWechat() {
        iwxapiEventHandlers.clear();
    }

    public static void addCallBack(IWXAPIEventHandler otherHandler) {
        // Because the key is the simple class name, registering a second instance of the same
        // class replaces the first.
        iwxapiEventHandlers.remove(otherHandler.getClass().getSimpleName());
        iwxapiEventHandlers.put(otherHandler.getClass().getSimpleName(), otherHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "", false);
        Intent intent = getIntent();
        // Dispatches the launching intent to this activity's onReq or onResp.
        api.handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces what getIntent returns; the new intent is not handled here.
        setIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Null entries are skipped, and the activity finishes even when no handler is registered.
        for (IWXAPIEventHandler iwxapiEventHandler : iwxapiEventHandlers.values()) {
            if (iwxapiEventHandler != null) {
                iwxapiEventHandler.onReq(baseReq);
            }
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A response goes to every registered handler, then the activity finishes.
        if (!iwxapiEventHandlers.isEmpty()) {
            for (IWXAPIEventHandler iwxapiEventHandler : iwxapiEventHandlers.values()) {
                if (iwxapiEventHandler != null) {
                    iwxapiEventHandler.onResp(baseResp);
                }
            }
        }
        finish();
    }
}

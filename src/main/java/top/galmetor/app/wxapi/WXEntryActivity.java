/*
 * Receives WeChat SDK callback intents. On creation or on a new intent, it hands the intent to an
 * SDK API object with itself as event handler, then finishes at once. Auth and payment responses
 * are forwarded to the main handlers of WeChatAuthHolder and WeChatPayHolder as WeChatResponseTask
 * kinds 0 and 1, and requests are ignored.
 */
package top.galmetor.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.nativebridge.WeChatAuthHolder;
import app.nativebridge.WeChatPayHolder;
import app.nativebridge.WeChatResponseTask;

import text.StringUtils;

public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            String appId = StringUtils.defaultIfNull("").toString();
            // The SDK is called only for a non-empty app id, and the activity finishes either way,
            // so it never stays open.
            if (appId.length() > 0) {
                WXAPIFactory.createWXAPI(this, appId, true).handleIntent(getIntent(), this);
            }
            finish();
        }

    @Override
        public void onNewIntent(Intent intent) {
            intent.getClass();
            super.onNewIntent(intent);
            setIntent(intent);
            String appId = StringUtils.defaultIfNull("").toString();
            if (appId.length() > 0) {
                WXAPIFactory.createWXAPI(this, appId, true).handleIntent(intent, this);
            }
            finish();
        }

    @Override
        public void onReq(BaseReq baseReq) {
        }
    
        @Override
        public void onResp(BaseResp baseResp) {
            if (baseResp != null) {
                int type = baseResp.getType();
                // A null response and responses of any other type are dropped, but the activity
                // still finishes.
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    WeChatAuthHolder.mainHandler.post(new WeChatResponseTask(baseResp, 0));
                } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    WeChatPayHolder.mainHandler.post(new WeChatResponseTask(baseResp, 1));
                }
            }
            finish();
        }
}

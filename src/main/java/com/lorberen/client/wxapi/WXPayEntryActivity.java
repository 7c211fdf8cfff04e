/*
 * Receives WeChat's callback intent and lets the SDK parse it and dispatch to onReq or onResp. A
 * pay response is turned into a PayResultEvent on the default EventBus, and the activity then
 * finishes. Because onNewIntent also calls handleIntent, a second callback that reaches a live
 * instance is handled the same way. The IWXAPI is created in onCreate, so handleIntent relies on
 * onCreate having run first.
 */
package com.lorberen.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorberen.client.app.bean.PayResult;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.event.UiEventData;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.utils.L;

import de.greenrobot.event.EventBus;

/**
 * 微信支付的结果页（微信 SDK 按 &lt;包名&gt;.wxapi.WXPayEntryActivity 回调）：
 * 把结果转成 UiEvent.PayResultEvent 发出（RechargeActivity、ConfirmPayDialog 在等），然后关闭。
 * 本页没有界面，清单中使用透明主题。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = "WXPayEntryActivity";

    /**
     * Created for each activity instance in onCreate.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same app id as WxpayHelper, which sent the pay request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // 不是微信发来的 intent，没有结果可发
        if (!api.handleIntent(intent, this)) {
            // The SDK makes no callback for an intent it does not recognize, so the activity
            // closes here rather than staying open with no screen.
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served; the page only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        L.d(TAG, "onResp() type = " + resp.getType() + ", errCode = " + resp.errCode);
        // Responses of any other type close the page without posting an event.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            UiEvent.PayResultEvent event = new UiEvent.PayResultEvent();
            event.data = new UiEventData.PayResultData();
            // Only ERR_OK maps to SUCCESS and only ERR_USER_CANCEL to CANCEL; every other code
            // counts as FAILED.
            event.data.payResult = toPayResult(resp.errCode);
            EventBus.getDefault().post(event);
        }
        finish();
    }

    private static PayResult toPayResult(int errCode) {
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                return PayResult.SUCCESS;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return PayResult.CANCEL;
            default:
                return PayResult.FAILED;
        }
    }
}

/*
 * Gates an action on the user having a phone bound. With a phone on record, the listener continues
 * at once with false. Otherwise a dialog explains the requirement and either opens the bind-phone
 * verification screen or, on cancel, passes the online must-bind flag to the listener.
 */
package com.lorberen.client.app.util;

import android.content.Context;
import android.content.DialogInterface;

import com.lorberen.client.app.activity.InputVerifyCodeActivity;
import com.lorberen.client.app.bean.Enum.VerifyCodeType;

/**
 * 用于完成绑定手机的操作。
 * 1. 根据是否已有手机号判断是否需要弹窗
 * 2. 可以选择 “进行下一步操作” or “不操作”
 */

public class BindPhoneUtil {
    private static final String TIP_STRING = "应国家法规对于账号实名的要求，进行下一步操作前，需要先完成手机绑定";

    /**
     * 判断是否需要绑定的数据，并在内部分发。
     * @param context
     * @param continueListener 不操作的回调函数
     */
    public static void check(final Context context, final ContinueListener continueListener) {
        if (!ApiTools.getInstance().hasPhone()) {

            // The same flag picks the cancel label, "取消" when binding is required and "暂不绑定"
            // otherwise, so the listener gets the value that matches the button the user saw.
            final boolean isMustBind = OnlineParam.getInstance().key.bindPhoneIsMust;

            Msgbox.showCustomizedBtn(
                    context,
                    BindPhoneUtil.TIP_STRING,
                    "去绑定手机",
                    isMustBind ? "取消" : "暂不绑定",
                    new Msgbox.OnOkListener() {
                        @Override
                        public void onOk() {
                            // Choosing to bind only starts the verification screen, and the
                            // listener is not called on this path.
                            context.startActivity(
                                    InputVerifyCodeActivity.newIntent(
                                            context,
                                            VerifyCodeType.BIND_PHONE));
                        }
                    }, new Msgbox.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            if (continueListener != null) {
                                continueListener.onContinue(isMustBind);
                            }
                        }
                    });
        } else {
            // 无需绑定，根据场景，继续。
            if (continueListener != null) {
                continueListener.onContinue(false);
            }
        }
    }
    public interface ContinueListener {
        void onContinue(boolean mustBind); // mustBind == true ，执行严格限制
    }
}

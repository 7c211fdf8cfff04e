// Stand-in for the com.zhy utils library (not served by any registry): only the members this app calls.
package com.zhy.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberen.client.app.bean.Enum.ToastType;

/**
 * 自定义 Toast：done 带成功图标，warn 带警告图标，normal 为纯文字。
 */
public class Tst {

    private Tst() {
    }

    public static void done(Context context, CharSequence msg) {
        show(context, msg, ToastType.DONE, Toast.LENGTH_SHORT);
    }

    public static void warn(Context context, CharSequence msg) {
        show(context, msg, ToastType.WARNING, Toast.LENGTH_SHORT);
    }

    public static void normal(Context context, CharSequence msg) {
        show(context, msg, null, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, CharSequence msg) {
        show(context, msg, null, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, CharSequence msg, ToastType type) {
        show(context, msg, type, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence msg, ToastType type) {
        show(context, msg, type, Toast.LENGTH_LONG);
    }

    /**
     * 显示 durationMs 毫秒后取消的纯文字 Toast（不依赖 ROM 对 Toast 时长的处理）。
     */
    public static void showRomCustomToast(Context context, CharSequence msg, int durationMs) {
        final Toast toast = Toast.makeText(context, msg,
                durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }

    /**
     * type 为 null 时不显示图标。
     */
    private static void show(Context context, CharSequence msg, ToastType type, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);

        if (type != null) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(type == ToastType.DONE
                    ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.ic_dialog_alert);
            layout.addView(icon);
        }

        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

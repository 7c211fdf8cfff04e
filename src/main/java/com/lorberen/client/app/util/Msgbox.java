/*
 * Static helpers that build and show AlertDialogs with a message, a positive button and usually a
 * negative one, forwarding clicks to small callback interfaces. Most public methods go through one
 * of two private build overloads and call show at once. The five-argument overload hands the
 * dialog to the caller's cancel listener, while the four-argument one dismisses on cancel itself
 * or omits that button. showCustomizedView builds its own dialog so it can inflate a layout, let
 * the caller fill it once shown, and keep the dialog open until the caller's check passes.
 */
package com.lorberen.client.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

public class Msgbox {

    public interface OnOkListener {
        void onOk();
    }

    public interface OnCancelListener {
        void onCancel(DialogInterface dialog);
    }

    /**
     * Returning true from onOkCustomized closes the dialog; false leaves it open, for example to
     * keep invalid input on screen.
     */
    public interface OnOkListenerCustomized {
        boolean onOkCustomized(View contentView);
    }

    /**
     * Called once, right after show, with the inflated layout and the dialog's themed context.
     */
    public interface OnShown {
        void onShown(View contentView, Context dialogContext);
    }

    private Msgbox() {
        /**
         * cannot be instantiated
         */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Either listener may be null; its button then only closes the dialog, since AlertDialog
     * buttons dismiss after their click handler runs.
     */
    private static AlertDialog.Builder build(Context ctx, String msg, String titleOk, String titleCancel,
                                             final OnOkListener onOkListener, final OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(msg);
        builder.setPositiveButton(titleOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onOkListener != null) {
                    onOkListener.onOk();
                }
            }
        });
        builder.setNegativeButton(titleCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });
        return builder;
    }

    private static AlertDialog.Builder build(Context ctx, String msg, String titleOk, String titleCancel,
                                             final OnOkListener onOkListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(msg);
        builder.setPositiveButton(titleOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onOkListener != null) {
                    onOkListener.onOk();
                }
            }
        });

        // A null cancel title adds no negative button, which is how both showOk overloads get a
        // single-button dialog.
        if (titleCancel != null) {
            builder.setNegativeButton(titleCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        return builder;
    }

    public static void showOkCancel(Context ctx, String msg, final OnOkListener onOkListener,
                                    final OnCancelListener onCancelListener) {
        build(ctx, msg, "确定", "取消", onOkListener, onCancelListener).show();
    }

    public static void showOkCancel(Context ctx, String msg, final OnOkListener onOkListener) {
        build(ctx, msg, "确定", "取消", onOkListener).show();
    }

    public static void showOkCancel(final Activity activity, String msg,
                                    final Intent intent, final int requestCode) {

        Msgbox.build(activity, msg, "确定", "取消", new OnOkListener() {
            @Override
            public void onOk() {
                // A requestCode above zero starts the intent for a result; zero or less starts it
                // plainly.
                if (requestCode > 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
            }
        }).show();
    }

    public static void showOk(Context ctx, String msg) {
        build(ctx, msg, "确定", null, null).show();
    }

    public static void showOk(Context ctx, String msg, String titleOk, OnOkListener okListeners) {
        build(ctx, msg, titleOk, null, okListeners).show();
    }

    public static void showCustomizedBtn(Context ctx, String msg, String titleOk, String titleCancel,
                                         OnOkListener onOkListener, OnCancelListener onCancelListener) {

        build(ctx, msg, titleOk, titleCancel, onOkListener, onCancelListener).show();
    }

    public static void showCustomizedView(Context ctx, String msg, String titleOk, String titleCancel, int layoutId,
                                          final OnOkListenerCustomized onOkListener, OnShown onShown) {

        final View contentView = LayoutInflater.from(ctx).inflate(layoutId, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(msg);
        // The positive listener is attached to the shown button further down instead, because a
        // builder-level listener would always dismiss the dialog.
        builder.setPositiveButton(titleOk, null);

        if (titleCancel != null) {
            builder.setNegativeButton(titleCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.setView(contentView);

        final AlertDialog dialog = builder.create();
        // getButton returns the button only after show has created the dialog's views, so the
        // click listener must be attached after this call.
        dialog.show();

        if (onShown != null) {
            onShown.onShown(contentView, dialog.getContext());
        }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes only when the callback accepts the state of the
                        // content view.
                        boolean ok = onOkListener.onOkCustomized(contentView);
                        if (ok) {
                            dialog.dismiss();
                        }
                    }
                });
    }

}

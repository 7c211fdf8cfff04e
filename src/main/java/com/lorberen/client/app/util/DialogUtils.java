/*
 * Builds a modal loading dialog from the layout_loading_dialog layout, with the given message
 * shown in its text view.
 */
package com.lorberen.client.app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberen.client.R;

public class DialogUtils {
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView tipText = (TextView) v.findViewById(R.id.tv_msg);
        tipText.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.ThemeDialog_Loading);
        // Back presses do not close the dialog, so the caller must dismiss it once the work ends.
        loadingDialog.setCancelable(false);
        // Only the dialog_view container is used as content, sized to wrap its contents.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }
}

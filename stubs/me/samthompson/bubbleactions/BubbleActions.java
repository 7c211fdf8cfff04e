// Stand-in for the me.samthompson bubble-actions library (not served by any registry): only the members this app calls.
package me.samthompson.bubbleactions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup over the view with one bubble (icon and label) per action. Picking a bubble
 * closes the popup and runs its callback; a touch outside closes it.
 */
public class BubbleActions {

    private final View view;
    private final List<Action> actions = new ArrayList<>();

    private static class Action {
        final CharSequence label;
        final int drawableRes;
        final Callback callback;

        Action(CharSequence label, int drawableRes, Callback callback) {
            this.label = label;
            this.drawableRes = drawableRes;
            this.callback = callback;
        }
    }

    private BubbleActions(View view) {
        this.view = view;
    }

    public static BubbleActions on(View view) {
        return new BubbleActions(view);
    }

    public BubbleActions addAction(CharSequence label, int drawableRes, Callback callback) {
        actions.add(new Action(label, drawableRes, callback));
        return this;
    }

    /**
     * Here the bubbles sit in one row centred over the view, a tap picks one and a touch outside
     * closes them. The library instead shows them around the point of the long press, and it picks
     * the bubble that the finger is dragged to and lifted over.
     */
    public void show() {
        Context context = view.getContext();
        int padding = dp(context, 8);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setPadding(padding, padding, padding, padding);
        GradientDrawable bkg = new GradientDrawable();
        bkg.setColor(Color.argb(0xcc, 0, 0, 0));
        bkg.setCornerRadius(dp(context, 24));
        bar.setBackground(bkg);

        final PopupWindow popup = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);

        for (final Action action : actions) {
            TextView bubble = new TextView(context);
            bubble.setText(action.label);
            bubble.setTextColor(Color.WHITE);
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            bubble.setGravity(Gravity.CENTER);
            bubble.setPadding(padding, 0, padding, 0);
            bubble.setCompoundDrawablePadding(dp(context, 4));
            bubble.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(context, action.drawableRes), null, null);
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    action.callback.doAction();
                }
            });
            bar.addView(bubble);
        }

        // Centred over the view, kept on screen.
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int x = location[0] + (view.getWidth() - bar.getMeasuredWidth()) / 2;
        int y = location[1] + (view.getHeight() - bar.getMeasuredHeight()) / 2;
        x = Math.max(0, Math.min(x, screenWidth - bar.getMeasuredWidth()));
        y = Math.max(0, y);
        popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}

/*
 * Static helpers for Android views, grouped by concern. They cover callback types and a debounced
 * text watcher for EditTexts, TextView text and compound icons, and layout size, margin and
 * padding, where -1 means keep. They also cover position and scroll queries, badges, bitmap
 * average colour, pull-to-refresh headers built from PtrHeaderGrowth, and window tweaks for
 * dialog-style activities and DialogFragments. The methods share no state; one-shot helpers such
 * as getViewSize and scheduleStartPostponedTransition unregister their tree observer listener on
 * the first call.
 */
package com.lorberen.client.app.util;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.widget.CenterTextView;
import com.lorberen.client.library_ptruigrowth.PtrHeaderGrowth;
import com.lorberen.client.library_ptruigrowth.SimpleListener;
import com.zhy.utils.DensityUtils;

import java.util.Locale;

import cn.bingoogolapple.badgeview.BGABadgeable;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * View 相关的常用操作
 */
public class WidgetUtil {

    private WidgetUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // ------------------------------------------------------------------ 回调类型

    /**
     * 输入框文字变化（afterTextChanged）
     */
    public static abstract class EditorTextChangedListener {
        /**
         * Receives the EditText itself rather than the Editable, so listeners can read it through
         * getEditText.
         */
        public abstract void onEditorTextChanged(EditText et);
    }

    /**
     * 只关心动画结束
     */
    public static abstract class AnimationEndListener implements Animation.AnimationListener {
        /**
         * The start and repeat handlers are empty; onAnimationEnd is left for subclasses to
         * implement.
         */
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 只关心属性动画结束，子类覆盖 onAnimationEnd(Animator)
     */
    public static abstract class AnimatorEndListener extends AnimatorListenerAdapter {
    }

    public interface OnMeasureListener {
        /**
         * Called once by getViewSize with the measured width and height in pixels.
         */
        void OnMeasured(int width, int height);
    }

    /**
     * 带数据的点击回调
     */
    public interface ExClickListener<T> {
        /**
         * setClickListener passes the clicked view and the data captured when the listener was
         * set.
         */
        void onClickListener(View v, T data);
    }

    /**
     * View 的可见性，用于日志
     */
    public enum Visual {
        VISIBLE, INVISIBLE, GONE;

        /**
         * Maps View.VISIBLE, INVISIBLE and GONE to their names; any other value, such as 3, comes
         * back as its number, "3".
         */
        public static String fromInt(int visibility) {
            switch (visibility) {
                case View.VISIBLE:
                    return VISIBLE.name();
                case View.INVISIBLE:
                    return INVISIBLE.name();
                case View.GONE:
                    return GONE.name();
                default:
                    return String.valueOf(visibility);
            }
        }
    }

    // ------------------------------------------------------------------ 输入框

    public static TextWatcher newEditorTextWatcher(final EditText et, final EditorTextChangedListener l) {
        // Only afterTextChanged is forwarded, once per edit, after the Editable has changed.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                l.onEditorTextChanged(et);
            }
        };
    }

    public static void etAddTextWatcher(EditText et, EditorTextChangedListener l) {
        et.addTextChangedListener(newEditorTextWatcher(et, l));
    }

    /**
     * 文字停止变化 delayMs 之后才回调（输入中不回调）
     */
    public static void etAddTextWatcher(final EditText et, final EditorTextChangedListener l, final int delayMs) {
        // One Runnable instance is shared across edits so that removeCallbacks can cancel the
        // pending call.
        final Runnable notify = new Runnable() {
            @Override
            public void run() {
                l.onEditorTextChanged(et);
            }
        };
        et.addTextChangedListener(newEditorTextWatcher(et, new EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editor) {
                // Each edit cancels the delay and starts it again. With delayMs 500, edits at 0 ms
                // and 300 ms give one callback near 800 ms. The Runnable is posted on the
                // EditText, so it runs on the UI thread.
                editor.removeCallbacks(notify);
                editor.postDelayed(notify, delayMs);
            }
        }));
    }

    /**
     * 去掉首尾空白的文字
     */
    public static String getEditText(EditText et) {
        // The text is trimmed, so input of only spaces reads as an empty string.
        return et.getText().toString().trim();
    }

    public static void setCursorPositionToEnd(EditText et) {
        // Setting the selection at the text length puts the cursor after the last character.
        et.setSelection(et.getText().length());
    }

    public static void setEditorTextAndCursorToEnd(EditText et, String text) {
        et.setText(text);
        // The cursor is moved after setText, because the index it uses is the new text's length.
        setCursorPositionToEnd(et);
    }

    /**
     * 列表开始拖动时收起 et 的软键盘
     */
    public static void setRecyclerViewOnScrollHideKeyboard(final Context context, RecyclerView rv, final EditText et) {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a user drag hides the keyboard; programmatic or settling scrolls leave it
                // open.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Flag 0 hides the keyboard regardless of how it was shown.
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                }
            }
        });
    }

    // ------------------------------------------------------------------ TextView

    public static void tvSetText(Activity activity, int textViewId, CharSequence text) {
        ((TextView) activity.findViewById(textViewId)).setText(text);
    }

    public static void tvSetText(View root, int textViewId, CharSequence text) {
        ((TextView) root.findViewById(textViewId)).setText(text);
    }

    /**
     * 文字为空时隐藏
     */
    public static void tvSetTextOrGone(TextView tv, String text) {
        // The view is hidden when the text is null or empty according to StringUtil.isEmpty; a
        // hidden view keeps its previous text.
        if (StringUtil.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    public static void tvSetTextOrGone(ViewGroup root, int viewId, String text) {
        tvSetTextOrGone((TextView) root.findViewById(viewId), text);
    }

    public static TextView tvSetBold(TextView tv, boolean bold) {
        // Passing false sets Typeface.DEFAULT, which also drops any custom font the view had.
        tv.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return tv;
    }

    /**
     * 在 pos 一侧显示图标（其他侧清空），iconRes 不大于 0 时不显示图标
     */
    public static TextView tvSetIcon(TextView tv, int iconRes, DrawablePosition pos) {
        // A non-positive iconRes gives a null icon, so all four sides are cleared. Otherwise only
        // the side matching pos gets the icon, at its intrinsic size.
        Drawable icon = iconRes > 0 ? ContextCompat.getDrawable(tv.getContext(), iconRes) : null;
        tv.setCompoundDrawablesWithIntrinsicBounds(
                pos == DrawablePosition.LEFT ? icon : null,
                pos == DrawablePosition.TOP ? icon : null,
                pos == DrawablePosition.RIGHT ? icon : null,
                pos == DrawablePosition.BOTTOM ? icon : null);
        return tv;
    }

    public static void ctvSetIcon(CenterTextView tv, int iconRes, DrawablePosition pos) {
        // CenterTextView is handled here as a plain TextView.
        tvSetIcon(tv, iconRes, pos);
    }

    public static void setTextIcon(Activity activity, int textViewId, String text, int iconRes, DrawablePosition pos) {
        TextView tv = (TextView) activity.findViewById(textViewId);
        tv.setText(text);
        tvSetIcon(tv, iconRes, pos);
    }

    public static void setTextIcon(View root, int textViewId, String text, int iconRes, DrawablePosition pos) {
        TextView tv = (TextView) root.findViewById(textViewId);
        tv.setText(text);
        tvSetIcon(tv, iconRes, pos);
    }

    // ------------------------------------------------------------------ 尺寸、位置

    /**
     * 设置宽高（像素，或 MATCH_PARENT / WRAP_CONTENT）
     */
    public static void resize(View v, int width, int height) {
        // A view not yet added to a parent may have no layout params, so plain LayoutParams are
        // created. Existing params keep their subclass and their other fields.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        v.setLayoutParams(lp);
    }

    /**
     * 外边距（像素），-1 表示该边不变
     */
    public static void setMarginPx(View v, int left, int top, int right, int bottom) {
        // The existing params must be MarginLayoutParams, and only the sides not passed as -1 are
        // overwritten. setMarginPx(v, -1, 20, -1, -1) changes just the top margin.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.setMargins(left == -1 ? lp.leftMargin : left,
                top == -1 ? lp.topMargin : top,
                right == -1 ? lp.rightMargin : right,
                bottom == -1 ? lp.bottomMargin : bottom);
        v.setLayoutParams(lp);
    }

    /**
     * 外边距（dp），-1 表示该边不变
     */
    public static void setMarginDp(Context context, View v, int left, int top, int right, int bottom) {
        setMarginPx(v, dp2pxOrKeep(context, left), dp2pxOrKeep(context, top),
                dp2pxOrKeep(context, right), dp2pxOrKeep(context, bottom));
    }

    private static int dp2pxOrKeep(Context context, int dp) {
        // -1 is passed through unconverted so that it still means keep after conversion. At
        // density 2, setMarginDp(ctx, v, -1, 8, -1, -1) sets a 16 px top margin.
        return dp == -1 ? -1 : DensityUtils.dp2px(context, dp);
    }

    /**
     * 内边距（像素），-1 表示该边不变
     */
    public static void setPadding(View v, int left, int top, int right, int bottom) {
        // Uses the same -1 convention as the margins, reading from the view's current padding.
        v.setPadding(left == -1 ? v.getPaddingLeft() : left,
                top == -1 ? v.getPaddingTop() : top,
                right == -1 ? v.getPaddingRight() : right,
                bottom == -1 ? v.getPaddingBottom() : bottom);
    }

    /**
     * 按 rect 设置 view 在父布局中的位置与大小（左、上外边距 + 宽高）
     */
    public static void setViewRectInRelative(Context context, View v, Rectangle rect) {
        // Only the left and top margins are set, so right and bottom keep their values. The params
        // must be MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.width = rect.width;
        lp.height = rect.height;
        lp.leftMargin = rect.left;
        lp.topMargin = rect.top;
        v.setLayoutParams(lp);
    }

    /**
     * 布局完成后回调 view 的宽高（只回调一次）
     */
    public static void getViewSize(final View v, final OnMeasureListener l) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener before calling back makes it fire on the first layout pass
                // only, even if the callback triggers another layout.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                l.OnMeasured(v.getMeasuredWidth(), v.getMeasuredHeight());
            }
        });
    }

    /**
     * child 顶端相对于 ancestor 顶端的距离
     */
    public static int getNestTop(View child, View ancestor) {
        int top = 0;
        View v = child;
        while (v != null && v != ancestor) {
            // getTop is the layout offset within the parent and ignores scroll and translation. A
            // child at 10 inside a parent at 30 under ancestor gives 40. If ancestor is not above
            // child, the sum runs up to the root.
            top += v.getTop();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return top;
    }

    /**
     * child 是否（部分）显示在 scroller 的可见区域内
     */
    public static boolean isVisible(View child, NestedScrollView scroller) {
        Rect scrollBounds = new Rect();
        scroller.getHitRect(scrollBounds);
        // The result is the return value of getLocalVisibleRect, which is true when any part of
        // child is not clipped.
        return child.getLocalVisibleRect(scrollBounds);
    }

    public static void scrollToBottom(final NestedScrollView scroller) {
        // Posting delays the scroll until pending layout has run, so content that was just added
        // is included.
        scroller.post(new Runnable() {
            @Override
            public void run() {
                scroller.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * 把第 position 项滚动到距顶端 offsetPx 的位置（LinearLayoutManager）
     */
    public static void linearRecyclerViewScrollTo(RecyclerView rv, int position, int offsetPx) {
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(position, offsetPx);
    }

    // ------------------------------------------------------------------ 其他 view

    public static void showWidget(ViewGroup root, int viewId, int visibility) {
        // visibility takes View.VISIBLE, INVISIBLE or GONE.
        root.findViewById(viewId).setVisibility(visibility);
    }

    public static void removeViewByTag(ViewGroup parent, Object tag) {
        // findViewWithTag compares tags with equals; nothing is removed when no view carries the
        // tag.
        View v = parent.findViewWithTag(tag);
        if (v != null) {
            parent.removeView(v);
        }
    }

    /**
     * 点击打开用户主页
     */
    public static void setOnClickListener(ViewGroup root, int viewId, final Context context, final long uid) {
        root.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid is captured when the listener is set, and the clicked view is passed on to
                // UiCommon.viewUser.
                UiCommon.viewUser(context, uid, v);
            }
        });
    }

    public static <T> void setClickListener(View v, final T data, final ExClickListener<T> l) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // data is fixed at setup time, so a recycled view needs this called again with its
                // new data.
                l.onClickListener(view, data);
            }
        });
    }

    /**
     * 选中的 RadioButton 在 group 中的序号，没有选中为 -1
     */
    public static int getCheckedIndexInRadioGroup(RadioGroup group) {
        int checkedId = group.getCheckedRadioButtonId();
        // The index counts every child of the group, so non-button children before the checked
        // button raise it.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 数字角标，n 不大于 0 时隐藏
     */
    public static void setBadgeNumber(BGABadgeable badgeView, int n) {
        if (n > 0) {
            // The number is shown as it is, with no cap.
            badgeView.showTextBadge(String.valueOf(n));
        } else {
            badgeView.hiddenBadge();
        }
    }

    public static Drawable getDrawable(Context context, int res) {
        return ContextCompat.getDrawable(context, res);
    }

    /**
     * 图片的平均色，6 位小写 16 进制，不带 #，如 "928779"
     */
    public static String getAverageColorHex(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 最多取约 100x100 个采样点
        int step = Math.max(1, Math.max(width, height) / 100);
        long r = 0, g = 0, b = 0, count = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                // Alpha is ignored; only the red, green and blue channels are summed.
                int pixel = bitmap.getPixel(x, y);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                count++;
            }
        }
        if (count == 0) {
            return "000000";
        }
        // Each mean is 0 to 255 and prints as two lowercase hex digits with Locale.US, so means of
        // 255, 128 and 0 give "ff8000".
        return String.format(Locale.US, "%02x%02x%02x", r / count, g / count, b / count);
    }

    // ------------------------------------------------------------------ 下拉刷新头部

    /**
     * 创建"生长"动画的下拉刷新头部并设置到 ptrFrame
     */
    public static PtrUIHandler newPtrUIGrowth(Context context, PtrFrameLayout ptrFrame) {
        return newPtrUIGrowth(context, ptrFrame, null);
    }

    /**
     * @param onRefreshDone 每次刷新结束、头部收起后回调，可为 null
     */
    public static PtrUIHandler newPtrUIGrowth(Context context, PtrFrameLayout ptrFrame, SimpleListener onRefreshDone) {
        PtrHeaderGrowth header = new PtrHeaderGrowth(context);
        // A null listener is passed straight to the header.
        header.setPtrDoneListener(onRefreshDone);
        ptrFrame.setHeaderView(header);
        // The header is both the header view and a UI handler, so it receives pull and refresh
        // state changes. It is returned so callers can keep it.
        ptrFrame.addPtrUIHandler(header);
        return header;
    }

    /**
     * @param bgColorRes 头部背景色
     * @param paddingDp  头部上下内边距（dp）
     */
    public static PtrUIHandler newPtrUIGrowth(Context context, SimpleListener onRefreshDone, int bgColorRes, int paddingDp, PtrFrameLayout ptrFrame) {
        // The cast holds because the overload above returns the PtrHeaderGrowth it created.
        PtrHeaderGrowth header = (PtrHeaderGrowth) newPtrUIGrowth(context, ptrFrame, onRefreshDone);
        header.setBackgroundColor(ContextCompat.getColor(context, bgColorRes));
        int padding = DensityUtils.dp2px(context, paddingDp);
        // The dp padding goes on top and bottom; left and right keep their current values.
        header.setPadding(header.getPaddingLeft(), padding, header.getPaddingRight(), padding);
        return header;
    }

    // ------------------------------------------------------------------ 窗口

    /**
     * 对话框式 Activity：宽度占满，贴在底部，背景透明
     */
    public static void patchActivityAsDialogBottomFullscreen(Activity activity) {
        patchWindow(activity.getWindow(), Gravity.BOTTOM);
    }

    /**
     * 对话框式 Activity：宽度占满，居中，背景透明
     */
    public static void patchActivityAsDialogCenterFullscreen(Activity activity) {
        patchWindow(activity.getWindow(), Gravity.CENTER);
    }

    private static void patchWindow(Window window, int gravity) {
        // The window is full width with wrapped height; gravity decides whether it sits at the
        // bottom or in the centre.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(gravity);
        // A transparent background replaces the window's default background, so only the
        // activity's own layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 对话框无标题、白色圆角背景（在 onCreateView 中调用）
     */
    public static void setDialogStyleAsRound(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // 8 dp is converted to pixels for the corner radius.
        background.setCornerRadius(DensityUtils.dp2px(fragment.getContext(), 8));
        dialog.getWindow().setBackgroundDrawable(background);
    }

    /**
     * @param widthRes 宽度的 dimen 资源
     */
    public static void setDialogWidth(DialogFragment fragment, int widthRes) {
        // The dimension resource is resolved to whole pixels; the height wraps the content.
        int width = fragment.getResources().getDimensionPixelSize(widthRes);
        fragment.getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 共享元素转场：view 第一次绘制前开始被推迟的进入动画
     */
    public static void scheduleStartPostponedTransition(final Activity activity, final View sharedView) {
        sharedView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so that the transition starts only once.
                sharedView.getViewTreeObserver().removeOnPreDrawListener(this);
                ActivityCompat.startPostponedEnterTransition(activity);
                // Returning true lets this frame draw.
                return true;
            }
        });
    }
}

/*
 * A horizontal strip of recommended users to follow, one AvatarTextsView per user. setData wraps
 * each RecommendFocusUserItem in an InfoEx and rebuilds the children unless the wrapped list
 * equals the current one. Each item's delete button calls removeOne, which removes the matching
 * child with an animated layout transition and hides the strip once it is empty. The list infos
 * and the child views are kept in the same order, because removal relies on a shared index.
 */
package com.lorberen.client.app.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.RecommendFocusUserItem;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;

public class FocusBillboardView extends LinearLayout {
    public static final String TAG = "FocusBillboardView";

    /**
     * 专门为了保存 RecommendFocusUserItem 的引用
     */
    public class InfoEx extends AvatarTextsView.Info {
        public RecommendFocusUserItem user;

        /**
         * Maps the user onto the display fields: the name, the info line, an empty third line, an
         * avatar URL built from the uid, and the follow-button state taken from the focused flag.
         */
        public InfoEx(RecommendFocusUserItem user) {
            super();

            this.text1 = user.name;
            this.text2 = user.info;
            this.text3 = "";
            this.imgUrl = ApiTools.getImgUrlAvatar(user.uid);
            this.status = user.focused ? FocusButtonStatus.FOCUSED : FocusButtonStatus.ADD_FOCUS;

            this.user = user;
        }
    }

    /**
     * The index of each entry equals the index of its child view, which removeOne relies on to
     * pick the view to remove.
     */
    private List<InfoEx> infos = new ArrayList<>();

    public FocusBillboardView(Context context) {
        this(context, null);
    }

    public FocusBillboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusBillboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void removeOne(InfoEx item) {
        // Setting a fresh LayoutTransition before removing the view animates the neighbouring
        // items closing the gap.
        setLayoutTransition(new LayoutTransition());
        // 动画弹性效果不错
        if (infos.indexOf(item) >= 0) {
            removeViewAt(infos.indexOf(item));
            infos.remove(item);
        }
        if (getChildCount() <= 0) {
            setVisibility(GONE);    // 全部取消的话就不显示了
        }
    }

    public void setData(List<RecommendFocusUserItem> responseInfos, View.OnClickListener onFocusButtonListener,
                        View.OnClickListener onAvatarListener) {
        // 解析为大致的数据格式
        List<InfoEx> exInfos = new ArrayList<>(0);
        for (RecommendFocusUserItem info : responseInfos) {
            exInfos.add(new InfoEx(info));
        }

        // Only a non-empty list equal to the current one skips the rebuild. An empty list always
        // clears the strip, but does not hide it.
        if (!CollectionUtil.isEmpty(exInfos) && infos.equals(exInfos)) {
            L.e(TAG, "setData() ignore with same data");
        } else {
            infos.clear();
            infos.addAll(exInfos);
            removeAllViews();
            for (final InfoEx info : infos) {
                AvatarTextsView view = new AvatarTextsView(getContext());
                view.setCustomLayout(R.layout.widget_focus_billboard_item);
                // Each delete listener captures its own info, so removal finds the entry by
                // reference rather than by position.
                view.findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeOne(info);
                    }
                });
                view.setClickListener(onFocusButtonListener, onAvatarListener);
                view.setInfo(info);
                view.setTag(info);
                addView(view);
                // Every item gets an 8 dp left margin, including the first.
                WidgetUtil.setMarginDp(getContext(), view, 8, 0, 0, 0);
            }
        }
    }
}

/*
 * A list row that inflates one of three built-in layouts (two-line, three-line, large) or a
 * caller-supplied one, and fills it through the nested Info model. Info can be built from a user,
 * a topic, a followed item or raw values. Every setData overload funnels into setInfo, which
 * writes the texts, sets the follow button's text, color and background, and loads the avatar.
 * showFocusButton, hideAvatar and setClickListener only change fields that setInfo reads, so they
 * take effect on the next data call. Any layout used must contain tv1 and tv_focus.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.Focus;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;

import java.util.Locale;

/**
 * 通用的关注列表展示
 */
public class AvatarTextsView extends LinearLayout {
    public static final String TAG = "AvatarTextsView";

    /**
     * Set only by hideAvatar; when true, setInfo shows plain text1 and hides the avatar view.
     */
    private boolean isHideAvatar; // 隐藏头像

    /**
     * Ordinal order matters: the atvStyle attribute integer is used directly as an index into
     * values().
     */
    public enum DisplayStyle {
        NORMAL_2LINE, NORMAL_3LINE, LARGE, CUSTOM_LAYOUT
    }

    private View.OnClickListener btnClickListener; // 按钮点击监听
    private View.OnClickListener imgClickListener; // 头像点击监听
    private boolean attrIsUserSignature; // 显示用户签名
    private boolean attrIsHideFocusButton; // 隐藏关注按钮
    /**
     * A value above 0 read from atvLayout forces CUSTOM_LAYOUT in the constructor.
     */
    private int attrCustomLayoutId = 0; // 自定义布局
    /**
     * Stays null when the view is built without attributes, until setCustomLayout assigns it.
     */
    private DisplayStyle attrDisplayStyle;

    public AvatarTextsView(Context context) {
        this(context, null);
    }

    public AvatarTextsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarTextsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes nothing is inflated and no style is chosen, so such instances need
        // setCustomLayout before any setData call.
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AvatarTextsView);
        try {
            int styleIndex = ta.getInt(R.styleable.AvatarTextsView_atvStyle,
                    DisplayStyle.NORMAL_2LINE.ordinal()); // default 2-line
            // For example, atvStyle 1 selects NORMAL_3LINE; an index outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            attrDisplayStyle = DisplayStyle.values()[styleIndex];
            attrIsHideFocusButton = ta.getBoolean(R.styleable.AvatarTextsView_atvHideFocusButton, false);
            attrIsUserSignature = ta.getBoolean(R.styleable.AvatarTextsView_atvIsUserSignature, false);
            attrCustomLayoutId = ta.getResourceId(R.styleable.AvatarTextsView_atvLayout, 0);
            // A custom layout overrides whatever atvStyle said.
            if (attrCustomLayoutId > 0) {
                attrDisplayStyle = DisplayStyle.CUSTOM_LAYOUT;
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            ta.recycle();
        }
        LayoutInflater.from(context).inflate(getLayoutId(), this);

        // In the layout editor the inflated row is filled with sample data, so the preview shows
        // texts and a follow button.
        if (isInEditMode()) {
            Info testInfo = new Info();
            testInfo.setTestData();
            setInfo(testInfo);
            return;
        }
    }

    // 直接配置自定义布局
    public void setCustomLayout(int layoutId) {
        // Inflates into this view without removing existing children, so on a view whose
        // constructor already inflated a layout both sets of children remain.
        attrDisplayStyle = DisplayStyle.CUSTOM_LAYOUT;
        attrCustomLayoutId = layoutId;
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
    }

    public void setData(User user) {
        setInfo(new Info(user, attrIsUserSignature));
    }

    public void setData(Focus focus) {
        setInfo(new Info(focus));
    }

    public void setData(Topic topic) {
        setInfo(new Info(topic));
    }

    /**
     * Builds a row from raw values: the avatar comes from the uid, the third line is empty, and
     * the button is always in the add-follow state.
     */
    public void setData(long uid, String title, String signature) {
        Info info = new Info();
        info.imgUrl = ApiTools.getImgUrlAvatar(uid);
        info.text1 = title;
        info.text2 = signature;
        info.text3 = "";
        info.status = Info.FocusButtonStatus.ADD_FOCUS;
        setInfo(info);
    }

    /**
     * A null argument keeps the listener stored earlier rather than clearing it; stored listeners
     * reach the views only on the next setInfo.
     */
    public void setClickListener(View.OnClickListener btnListener, View.OnClickListener imgListener) {
        if (btnListener != null) {
            btnClickListener = btnListener;
        }
        if (imgListener != null) {
            imgClickListener = imgListener;
        }
    }

    /**
     * CUSTOM_LAYOUT returns whatever id was stored, so that id must name a real layout.
     */
    private int getLayoutId() {
        switch (attrDisplayStyle) {
            case NORMAL_2LINE:
                return R.layout.widget_fgv_2line;
            case NORMAL_3LINE:
                return R.layout.widget_fgv_3line;
            case LARGE:
                return R.layout.widget_fgv_large;
            case CUSTOM_LAYOUT: // 由外部自定义
                return attrCustomLayoutId;
            default:
                return R.layout.widget_fgv_2line;
        }
    }

    /**
     * Recovers the uid from an avatar URL. For a URL under the avatar base address ending in
     * 12345?v=2, the last path segment is cut at the ? to give 12345. Any other URL gives 0, and a
     * non-numeric segment makes Long.valueOf throw NumberFormatException.
     */
    private long getUidFromInfo(Info info) {
        if (info.imgUrl.contains("http://app.example/pictures/avatar/")) {
            String str1 = info.imgUrl.substring(info.imgUrl.lastIndexOf("/") + 1);
            String uidString = str1.contains("?") ? str1.substring(0, str1.indexOf("?")) : str1;
            return Long.valueOf(uidString);
        }
        return 0;
    }

    /**
     * Every setData overload ends here. tv1 and tv_focus are used without null checks and must
     * exist, while tv2, tv3 and iv_headimg may be missing.
     */
    public void setInfo(Info info) {
        TextView mainText = (TextView) ButterKnife.findById(this, R.id.tv1);
        TextView txt2 = (TextView) ButterKnife.findById(this, R.id.tv2);
        TextView txt3 = (TextView) ButterKnife.findById(this, R.id.tv3);
        final long uid = getUidFromInfo(info);
        // With the avatar shown, the name becomes a span built from the uid recovered above, which
        // is 0 when the URL did not match.
        mainText.setText(isHideAvatar ? info.text1 : UiCommon.getUserNameSpan(uid, info.text1));
        if (txt2 != null) {
            WidgetUtil.tvSetTextOrGone(txt2, info.text2);
        }
        if (txt3 != null) {
            WidgetUtil.tvSetTextOrGone(txt3, info.text3);
        }

        TextView statusButton = (TextView) ButterKnife.findById(this, R.id.tv_focus);
        String btnTxt;
        // The -1 defaults survive only for INVISIBLE. Its empty text skips the branch that reads
        // them, so getColor never receives -1.
        int btnTxtColor = -1;
        int btnBackground = R.drawable.shape_oval;
        switch (info.status) {
            case FOCUSED:
                btnTxt = "已关注";
                btnTxtColor = R.color.text_minor;
                break;
            case MUTUAL:
                btnTxt = "互相关注";
                btnTxtColor = R.color.text_minor;
                break;
            case INVISIBLE:
                btnTxt = "";
                btnBackground = -1;
                break;
            case ADD_FOCUS:
            default:
                btnTxt = "关注";
                btnTxtColor = R.color.text_highlight;
                btnBackground = R.drawable.shape_oval_green;
                break;
        }
        // The hide flag overrides every status, including FOCUSED and MUTUAL.
        if (attrIsHideFocusButton) {
            btnTxt = "";
        }
        if (StringUtil.isEmpty(btnTxt)) {
            statusButton.setVisibility(GONE);
        } else {
            statusButton.setVisibility(VISIBLE);
            statusButton.setText(btnTxt);
            statusButton.setTextColor(getResources().getColor(btnTxtColor));
            statusButton.setBackgroundResource(btnBackground);
        }

        // The editor preview stops after the texts and button; listeners and image loading are
        // skipped.
        if (isInEditMode()) {
            return;
        }

        // 点击事件
        if (btnClickListener != null) {
            // When no listener is stored, any listener already on the button stays.
            statusButton.setOnClickListener(btnClickListener);
        }
        SimpleDraweeView imageView = (SimpleDraweeView) ButterKnife.findById(this, R.id.iv_headimg);
        if (imageView != null) {
            // Once hideAvatar has been called the image view stays gone, because nothing in this
            // class resets the flag.
            if (isHideAvatar) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageURI(Uri.parse(info.imgUrl));
                if (imgClickListener != null) {
                    imageView.setOnClickListener(imgClickListener);
                }
                // 加载VIP标志
                if (uid > 0) {
                    // uid is 0 whenever the URL did not match the avatar base, so no overlay is
                    // added then.
                    FrescoUtil.addVipOverlay(imageView, uid);
                }
            }
        }
    }

    /**
     * Returns null when a custom layout has no iv_headimg.
     */
    public View getAvatarView() {
        return findViewById(R.id.iv_headimg);
    }

    /**
     * Like hideAvatar, this only flips a flag read by the next setInfo; the button currently on
     * screen is not changed.
     */
    public void showFocusButton(boolean isShow) {
        attrIsHideFocusButton = !isShow;
    }

    public void hideAvatar() {
        isHideAvatar = true;
    }

    /**
     * Row model: the data constructors fill all five fields, while the no-arg constructor leaves
     * them null for the caller to set.
     */
    public static class Info {

        public String imgUrl;
        public String text1;
        public String text2;
        public String text3;
        public FocusButtonStatus status;

        enum FocusButtonStatus {
            ADD_FOCUS, FOCUSED, MUTUAL, INVISIBLE
        }

        public void setTestData() {
            status = Info.FocusButtonStatus.ADD_FOCUS;
            imgUrl = "";
            text1 = "试试名字有多长试试名字有多长试试名字有多长试试名字有多长试试名字有多长";
            text2 = "8888粉丝";
            text3 = "9999回答";
        }

        public Info() {
        }

        // 话题信息
        public Info(Topic topic) {
            imgUrl = ApiTools.getImgUrlTopic(topic.tid);
            text1 = topic.title;
            // Negative counts print as a placeholder. countFocus 12 gives "12 人关注" and countFocus
            // -1 gives "-- 人关注".
            text2 = String.format(Locale.getDefault(), "%s 人关注", topic.countFocus >= 0 ? topic.countFocus : "--");
            text3 = String.format(Locale.getDefault(), "%s 条内容", topic.countRef >= 0 ? topic.countRef : "--");
            status = topic.focused ? FocusButtonStatus.FOCUSED : FocusButtonStatus.ADD_FOCUS;
        }

        // 用户信息
        public Info(User user, boolean isShowSignature) {
            text1 = user.name;
            imgUrl = ApiTools.getImgUrlAvatar(user.uid);
            // Signature mode empties the third line. Otherwise the counts are joined: votes 5,
            // answers 3 and followers 10 give "5赞同" and "3回答    10关注者".
            if (isShowSignature) {
                text2 = user.signature;
                text3 = "";
            } else {
                text2 = user.countVote + "赞同";
                text3 = user.countAnswer + "回答    " + user.countFocused + "关注者";
            }

            // MUTUAL needs both flags; focusingMe alone still shows ADD_FOCUS.
            if (user.focusedByMe && user.focusingMe) {
                status = FocusButtonStatus.MUTUAL;
            } else if (user.focusedByMe) {
                status = FocusButtonStatus.FOCUSED;
            } else {
                status = FocusButtonStatus.ADD_FOCUS;
            }
        }

        // 关注内容
        public Info(Focus focus) {
            // Only topic targets use the topic image; every other type is treated as a user
            // avatar.
            if (focus.type == Focus.Type.TOPIC) {
                imgUrl = ApiTools.getImgUrlTopic(focus.targetId);
            } else {
                imgUrl = ApiTools.getImgUrlAvatar(focus.targetId);
            }
            text1 = focus.text1;
            text2 = focus.text2;
            text3 = focus.text3;
            // A followed user whose id is the current account's uid gets INVISIBLE, which hides
            // the button on the user's own row.
            if (focus.type == Focus.Type.USER && focus.targetId == ApiTools.getInstance().getMe().uid) {
                status = FocusButtonStatus.INVISIBLE;
            } else {
                if (focus.focusedByMe && focus.focusingMe) {
                    status = FocusButtonStatus.MUTUAL;
                } else if (focus.focusedByMe) {
                    status = FocusButtonStatus.FOCUSED;
                } else {
                    status = FocusButtonStatus.ADD_FOCUS;
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            // All five fields are dereferenced on this side, so a null here throws
            // NullPointerException. A null field on the other side just makes the result false.
            if (!(obj instanceof Info)) {
                return false;
            }
            Info o1 = Info.this;
            Info o2 = (Info) obj;

            return o1.text1.equals(o2.text1)
                    && o1.text2.equals(o2.text2)
                    && o1.text3.equals(o2.text3)
                    && o1.imgUrl.equals(o2.imgUrl)
                    && o1.status.equals(o2.status);
        }
    }


}

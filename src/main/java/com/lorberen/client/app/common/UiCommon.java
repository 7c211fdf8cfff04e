/*
 * Static helpers for the client UI, grouped around screen navigation and small text tasks. Most
 * methods build an Intent for a detail, comment, share, chat or red-envelope screen and leave
 * starting it to the caller. Others start the activity themselves, with a shared-element
 * transition when a BaseActivity and a view are at hand. The rest build display text: a user name
 * with a liveness icon, popup labels and vote tips. Two members, AtCharInputFilter and
 * showAtUserToEditText, work as a pair to insert @-mentions into an EditText. There are also
 * factories for RecyclerView dividers and for a preset photo picker.
 */
package com.lorberen.client.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.github.zaldetra.library.seedView.DrawableItemDecoration;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.activity.AnswerDetailActivity;
import com.lorberen.client.app.activity.ArticleDetailActivity;
import com.lorberen.client.app.activity.AskActivity;
import com.lorberen.client.app.activity.AtSearchActivity;
import com.lorberen.client.app.activity.GrabAmountListActivity;
import com.lorberen.client.app.activity.GrabFailedActivity;
import com.lorberen.client.app.activity.GrabLockedActivity;
import com.lorberen.client.app.activity.GrabNormalActivity;
import com.lorberen.client.app.activity.PmDialogActivity;
import com.lorberen.client.app.activity.PostCommentsActivity;
import com.lorberen.client.app.activity.QuestionDetailActivity;
import com.lorberen.client.app.activity.RewardActivity;
import com.lorberen.client.app.activity.SearchActivity;
import com.lorberen.client.app.activity.ShareBoardActivity;
import com.lorberen.client.app.activity.TopicDetailActivity;
import com.lorberen.client.app.activity.UserCenterActivity;
import com.lorberen.client.app.bean.AdCompany;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.RedEnvelopType;
import com.lorberen.client.app.bean.Enum.VoteStatus;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.pfactivity.ImageDetailActivity;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.DimensUtil;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.SpanUtils;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.VipUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.zhy.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

public class UiCommon {

    public static Intent newIntentViewQuestion(Context context, long id, QuestionType type) {
        // QUESTION opens the question screen and ARTICLE the article screen. Every other value
        // opens the article screen in FARM mode, and so does null, because both identity checks
        // fail.
        if (QuestionType.QUESTION == type) {
            return QuestionDetailActivity.newIntent(context, id);
        } else if (QuestionType.ARTICLE == type) {
            return ArticleDetailActivity.newIntent(context, id, QuestionType.ARTICLE);
        } else {
            return ArticleDetailActivity.newIntent(context, id, QuestionType.FARM);
        }
    }

    public static Intent newIntentViewQuestion(Context context, long id) {
        return QuestionDetailActivity.newIntent(context, id);
    }

    public static Intent newIntentViewArticle(Context context, long id) {
        return ArticleDetailActivity.newIntent(context, id, QuestionType.ARTICLE);
    }

    public static Intent newIntentViewFarm(Context context, long id) {
        return ArticleDetailActivity.newIntent(context, id, QuestionType.FARM);
    }

    public static Intent newIntentViewAnswer(Context context, long id) {
        return AnswerDetailActivity.newIntent(context, id);
    }

    public static Intent newIntentViewAnswerComment(Context context, long answerId, long commentId) {
        return PostCommentsActivity.newIntent(context, PostType.ANSWER, answerId, commentId);
    }

    public static Intent newIntentViewQuestionComment(Context context, long questionId, long commentId) {
        return PostCommentsActivity.newIntent(context, PostType.QUESTION, questionId, commentId);
    }

    public static Intent newIntentReply(Context context, long questionId, String prePart) {
        return AskActivity.newIntentForReply(context, questionId, prePart);
    }

    public static Intent newIntentSharePostWithAction(Context context, long id, String title, String content, String imageUrl, PostType type, boolean mine, int recommendStatus) {
        // The builder records whether the post is the current user's and its recommend status, so
        // the share board can offer actions that depend on those.
        return ShareBoardActivity.newIntent(context, new ShareBoardActivity.ShareConfigBuilder().setPost(id, title, content, imageUrl, type).isMe(mine).recommendStatus(recommendStatus).build());
    }

    public static Intent newIntentShareRedEnvelop(Context context, long id, String name, String title, boolean grabbed) {
        String shareTitle;
        // The title template comes from the server-side app config, with one variant for an
        // envelope already grabbed. The name fills its format placeholder.
        if (grabbed) {
            shareTitle = String.format(ApiTools.getInstance().getAppConfig().shareTitleLuckyMoneyGrabbed, name);
        } else {
            shareTitle = String.format(ApiTools.getInstance().getAppConfig().shareTitleLuckyMoney, name);
        }
        // The envelope's own title goes in as the share content, and its H5 page URL goes in the
        // fourth setPost slot.
        return ShareBoardActivity.newIntent(context, new ShareBoardActivity.ShareConfigBuilder().setPost(id, shareTitle, title, ApiTools.getRedEnvelopH5Url(id), PostType.REDENVELOP).build());
    }

    public static void startSearchActivity(BaseActivity activity, View v, String text) {
        Intent intent = new Intent(activity, SearchActivity.class);
        // Shared-element transitions need API 21 and a source view. Without both, the search
        // screen opens plainly, and the fade override is applied in either case.
        if (Build.VERSION.SDK_INT >= 21 && v != null) {
            ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, text).toBundle());
        } else {
            activity.startActivity(intent);
        }
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static Intent newIntentBeginChat(Context context, long userId, String userName) {
        UserLite userLite = new UserLite(userId, userName);
        return PmDialogActivity.newIntent(context, userLite);
    }

    public static Intent newIntentGrabRedEnvelop(Context context, ApiData.RedEnvelopInfo redEnvelopInfo) {
        Intent it;

        // The amount list is shown for an opened envelope, or for the user's own fixed-type
        // envelope. An error message is checked before the locked flag, so a locked envelope with
        // an error opens the failed screen.
        boolean noNeedDetail = redEnvelopInfo.opened || (redEnvelopInfo.isMyself() && redEnvelopInfo.type == RedEnvelopType.fixed);
        if (noNeedDetail) {
            it = GrabAmountListActivity.newIntent(context, redEnvelopInfo);
        } else if (!StringUtil.isEmpty(redEnvelopInfo.errorMessage)) {
            it = GrabFailedActivity.newIntent(context, redEnvelopInfo);
        } else if (redEnvelopInfo.locked) {
            it = GrabLockedActivity.newIntent(context, redEnvelopInfo);
        } else {
            it = GrabNormalActivity.newIntent(context, redEnvelopInfo);
        }
        return it;
    }

    public static void showRewardByDelay(final Context context, AdCompany adCompany, final float amount) {
        // A zero or negative amount returns before the wallet badge is set, so no badge and no
        // reward screen appear.
        if (amount <= 0)
            return;
        // The wallet badge flag is stored before the reward screen starts, whatever the user then
        // does on that screen.
        MiscSP.setMyWalletShowBadge(true);
        context.startActivity(RewardActivity.newIntent(context, adCompany, amount));
    }

    public static Intent newIntentViewPost(Context context, int type, long id) {
        Intent intent;
        // The int is read as a QuestionType ordinal. For example, FARM.ordinal() opens the farm
        // view. A value outside the enum's range throws ArrayIndexOutOfBoundsException, and any
        // type other than FARM or ARTICLE falls back to the question screen.
        QuestionType questionType = QuestionType.values()[type];
        switch (questionType) {
            case FARM:
                intent = UiCommon.newIntentViewFarm(context, id);
                break;
            case ARTICLE:
                intent = UiCommon.newIntentViewArticle(context, id);
                break;
            default:
                intent = UiCommon.newIntentViewQuestion(context, id);
        }

        return intent;
    }

    public static CharSequence getUserNameSpan(long uid, String name) {
        int liveness = VipUtil.getInstance().getUserLiveness(uid);
        // The icon is added only for a positive uid with a positive liveness level. Otherwise the
        // name comes back unchanged as a plain String.
        if (uid > 0 && liveness > 0) {
            // Slot 0 is a placeholder, so a liveness level indexes its own icon directly; level 3
            // picks ic_liveness_3.
            final int[] resIds = new int[]{
                    0,
                    R.drawable.ic_liveness_1,
                    R.drawable.ic_liveness_2,
                    R.drawable.ic_liveness_3,
                    R.drawable.ic_liveness_4,
                    R.drawable.ic_liveness_5,
                    R.drawable.ic_liveness_6
            };
            // The icon goes after the first word. For "Ann Lee", pre is "Ann" and n is " Lee",
            // with the space kept. The result is "Ann " + icon + " Lee".
            if (name.contains(" ")) {
                int pos = name.indexOf(" ");
                String n = name.substring(pos);
                String pre = name.substring(0, pos);
                return new SpanUtils()
                        .append(pre + " ").appendImage(resIds[liveness], SpanUtils.ALIGN_CENTER)
                        .append(n)
                        .create();
            } else {
                // A name without a space just gets a space and the icon appended.
                return new SpanUtils()
                        .append(name + " ").appendImage(resIds[liveness], SpanUtils.ALIGN_CENTER)
                        .create();
            }
        } else {
            return name;
        }
    }

    /**
     * Returns the labels as a comma-separated list in the order comment, favor and share. When
     * isFavored is true it returns "评论,取消收藏,分享".
     */
    public static String getAnswerOrArticlePopupTexts(boolean isFavored) {
        String popupTexts;

        String actionText = isFavored ? (PopupTexts.FAVORED.toString()) : (PopupTexts.FAVOR.toString());
        // The %s placeholders call PopupTexts.toString(), so the Chinese labels appear in the
        // string and not the enum constant names.
        popupTexts = String.format("%s,%s,%s", PopupTexts.COMMENT, actionText, PopupTexts.SHARE);

        return popupTexts;
    }

    /**
     * Each constant carries its display label, and toString returns that label.
     */
    public enum PopupTexts {
        COMMENT("评论"),
        FAVOR("收藏"),
        FAVORED("取消收藏"),
        APPRECIATE("感谢"),
        APPRECIATED("取消感谢"),
        SHARE("分享");

        PopupTexts(String name) {
            this.name = name;
        }

        private final String name;

        @Override
        public String toString() {
            return name;
        }
    }

    public static void showAtUserToEditText(EditText editText, UserLite userLite, Map<String, UserLite> atUsers) {
        // The map key is the same "@name" text that is inserted, so callers can match mention text
        // back to the user.
        atUsers.put("@" + userLite.name, userLite);
        SpannableString s = new SpannableString("@" + userLite.name);
        // The span covers the "@" plus every name character, which is name length + 1. It links to
        // the user's path.
        s.setSpan(new WeplantURLSpan("/user/" + userLite.uid, editText.getContext()), 0, userLite.name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int spos = editText.getSelectionStart();
        Editable et = editText.getText();
        // The cursor is expected to sit just after the "@" that AtCharInputFilter let through.
        // That one character is deleted, and the linked mention is inserted in its place.
        int start = spos - 1;
        et.delete(start, spos);
        editText.getText().insert(start, s);
    }

    /**
     * The filter is attached to an EditText. When the typed text is an @ sign, it opens the user
     * search screen for a result under the given request code. The caller then passes the chosen
     * user to showAtUserToEditText.
     */
    public static class AtCharInputFilter implements InputFilter {
        private int requestCode;
        private Activity activity;
        private Fragment fragment;

        public AtCharInputFilter(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public AtCharInputFilter(Fragment fragment, int requestCode) {
            this.fragment = fragment;
            this.requestCode = requestCode;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 以字符串形式输入@, 或以特殊键@方式输入
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                // Each constructor sets only one host, and the activity is checked first. The
                // result is delivered to whichever host started the search.
                if (activity != null) {
                    Intent i = new Intent(activity, AtSearchActivity.class);
                    activity.startActivityForResult(i, requestCode);
                } else if (fragment != null) {
                    Intent i = new Intent(fragment.getContext(), AtSearchActivity.class);
                    fragment.startActivityForResult(i, requestCode);
                }
            }
            // Returning source unchanged keeps the typed @ in the field, ready for
            // showAtUserToEditText to replace it.
            return source;
        }
    }

    public static ArrayList<Long> getUserIds(List<UserLite> mSelectedAtUsers) {
        // The ids follow the list's order, and duplicates are kept; an empty list gives an empty
        // result.
        ArrayList<Long> ids = new ArrayList<>();
        for (UserLite userLite : mSelectedAtUsers) {
            ids.add(userLite.uid);
        }
        return ids;
    }

    public static String getVoteTipString(VoteStatus status) {
        // Any status other than VOTE_UP or VOTE_DOWN, null included, gets the cancelled tip.
        String tip = "已取消";
        if (status == VoteStatus.VOTE_UP) {
            tip = "已赞同";
        } else if (status == VoteStatus.VOTE_DOWN) {
            tip = "已反对";
        }
        return tip;
    }

    public static String getVoteTipString(final int upStatus) {
        // The int form maps 1 to agreed and -1 to opposed. Every other value gets the cancelled
        // tip.
        String tip = "已取消";
        if (upStatus == 1) {
            tip = "已赞同";
        } else if (upStatus == -1) {
            tip = "已反对";
        }
        return tip;
    }

    public static DrawableItemDecoration newRvDivideRect(Context context) {
        // This decoration is built from a grey rectangle drawable, the list-item vertical spacing
        // dimension and 0 for the last argument.
        return new DrawableItemDecoration(
                context,
                R.drawable.rect_grey1,
                DimensUtil.get(context, R.dimen.list_item_vertical_space),
                0
        );
    }

    public static DrawableItemDecoration newRvDivideLine(Context context) {
        // The line variant uses the divider colour and 0.5dp converted to pixels. Its last
        // argument is the horizontal margin dimension instead of 0.
        return new DrawableItemDecoration(
                context,
                R.color.divide_line,
                DensityUtils.dp2px(context, 0.5f),
                DimensUtil.get(context, R.dimen.margin_h)
        );
    }

    public static PhotoPicker.PhotoPickerBuilder getPhotoPickerBuilder() {
        // Captured photos are resized and saved under a fixed directory name, and GIFs are listed.
        // The builder is returned so callers can add options before starting it.
        return PhotoPicker.builder()
                .enableResizeAfterCapture()
                .setShowGif(true)
                .setCaptureSaveDir("我会种");
    }

    public static void viewUser(Context context, long uid, View view) {
        // The animated start needs both a BaseActivity and a view. The avatar transition name is
        // shared with the user center's avatar.
        if (context instanceof BaseActivity && view != null) {
            ((BaseActivity) context).startActivityWithAnim(UserCenterActivity.newIntent(context, uid), view, context.getString(R.string.sn_avatar_user));
        } else {
            context.startActivity(UserCenterActivity.newIntent(context, uid));
        }
    }

    public static void viewTopic(Context context, long topicId, String topicName, View view) {
        // The topic screen always opens without a transition, whatever view is passed.
        context.startActivity(TopicDetailActivity.newIntent(context, topicId, topicName));
    }

    public static void viewTopic(Context context, Topic topic, View view) {
        context.startActivity(TopicDetailActivity.newIntent(context, topic));
    }

    public static void viewProduct(Context context, PfApiData.ImageDetail product, View view) {
        // The cast has no type check, so a context that is not a BaseActivity throws
        // ClassCastException. The product URL serves as the transition name.
        BaseActivity baseActivity = (BaseActivity) context;
        baseActivity.startActivityWithAnim(
                ImageDetailActivity.newIntent(context, product),
                view,
                product.url
        );
    }

    public static void viewProduct(Context context, long id, String name, View view) {
        // Unlike the overload above, this one does nothing when the context is not a BaseActivity.
        // It uses the product name as the transition name.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityWithAnim(
                    ImageDetailActivity.newIntent(context, id, name),
                    view,
                    name
            );
        }
    }
}

/*
 * A full-screen chooser for creating content. It reports the chosen Option by using its ordinal as
 * the activity result code itself, not RESULT_OK; a fragment then passes that code to onSelect,
 * which dispatches the matching flow. The article and board buttons first open a secondary dialog.
 * A RESULT_OK reply from that dialog is forwarded with its option id as this activity's result
 * code. Album upload is the exception: it instead runs a one-photo picker and starts the upload
 * screen directly.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.fragment.AbsPostFeedsFragment;
import com.lorberen.client.app.fragment.TimelineFragment;
import com.lorberen.client.app.pfactivity.CreateBoardActivity;
import com.lorberen.client.app.pfactivity.PfImageUploadActivity;
import com.lorberen.client.app.util.DimensUtil;
import com.lorberen.client.app.util.MiscSP;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.WidgetUtil;

public class NewContentActivity extends BaseActivity {

    public static final int REQUEST_POPUP_OPTION = 1;
    public static final int REQUEST_FINISH_PICK_PHOTO = 2;

    /**
     * index must be an Option ordinal from 0 to 9; values()[index] throws for anything else, e.g.
     * RESULT_OK (-1).
     */
    public static void onSelect(Fragment fragment, int index) {
        Option option = Option.values()[index];
        switch (option) {
            case ARTICLE_WRITE:
            case QUESTION:
            case FARM:
                // QUESTION, ARTICLE_WRITE and FARM map to the QuestionType of the same name, and
                // all three post through the feeds fragment.
                QuestionType type = (option == Option.QUESTION) ? QuestionType.QUESTION :
                        (option == Option.ARTICLE_WRITE) ? QuestionType.ARTICLE : QuestionType.FARM;
                getPostFeedsFragment(fragment).startNewPost(type);
                break;
            case ARTICLE_RELAY:
                fragment.startActivity(WebCrawlerActivity.newIntentCrawlArticle(fragment.getActivity()));
                break;
            case RED_ENVELOP:
                fragment.startActivityForResult(new Intent(fragment.getActivity(), PublishRedEnvelopActivity.class),
                        112);
                break;
            case NEW_BOARD:
                fragment.startActivity(CreateBoardActivity.newIntentForCreate(fragment.getActivity()));
                break;
            case WEB_UPLOAD_IMAGE:
                fragment.startActivity(WebCrawlerActivity.newIntentCrawlImage(fragment.getActivity(), null));
                break;
            // NONE, ALBUM_UPLOAD_IMAGE and PROMOTION do nothing here; album upload is handled
            // inside this activity's onActivityResult.
            default:
                break;
        }
    }

    @BindView(R.id.tvQuestion) TextView tvQuestion;
    @BindView(R.id.tvArticle) TextView tvArticle;
    @BindView(R.id.tvFarm) TextView tvFarm;
    @BindView(R.id.tvRedEnvelop) TextView tvRedEnvelop;
    @BindView(R.id.tvBoard) TextView tvBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_content);
        ButterKnife.bind(this);

        // The board button is shown only when MiscSP.isEnablePf() is true.
        tvBoard.setVisibility(MiscSP.isEnablePf() ? View.VISIBLE : View.GONE);

        initButtonClickListener();

        // A tap on the content root that the buttons do not consume closes the chooser with the
        // default result 0, which decodes to NONE.
        View dissmissArea = findViewById(android.R.id.content);
        if (dissmissArea != null) {
            dissmissArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewContentActivity.this.finish(); //dismiss this window
                }
            });
        }

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        averageButtonsMargin();
    }

    private void initButtonClickListener() {
        tvQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ordinal becomes the result code, e.g. QUESTION gives 1.
                setResult(Option.QUESTION.ordinal());
                finish();
            }
        });

        tvFarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Option.FARM.ordinal());
                finish();
            }
        });

        tvRedEnvelop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Option.RED_ENVELOP.ordinal());
                finish();
            }
        });

        tvArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity stays open behind the secondary dialog until its reply arrives.
                startActivityForResult(new Intent(NewContentActivity.this, NewArticleOptionActivity.class), REQUEST_POPUP_OPTION);
            }
        });

        tvBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(NewContentActivity.this, NewBoardOptionActivity.class), REQUEST_POPUP_OPTION);
            }
        });
    }

    /**
     * If the fragment is not itself an AbsPostFeedsFragment, its parent must be a
     * TimelineFragment.AsTab, or the cast throws ClassCastException.
     */
    private static AbsPostFeedsFragment getPostFeedsFragment(Fragment fragment) {
        if (fragment instanceof AbsPostFeedsFragment) {
            return (AbsPostFeedsFragment) fragment;
        } else {
            // Otherwise use the first sub fragment of the parent tab fragment
            TimelineFragment.AsTab qaFragment = (TimelineFragment.AsTab) fragment.getParentFragment();
            return (AbsPostFeedsFragment) qaFragment.getSubFragment(0);
        }
    }

    private void averageButtonsMargin() {
        int screenPixelWidth = ScreenTool.getScreenWidth(this);
        int buttonPx = DimensUtil.get(this, R.dimen.new_content_button_size);
        // Leftover width is split into four gaps around three button widths, e.g. (1080 - 3*300) /
        // 4 = 45 px.
        int margin = (screenPixelWidth - buttonPx * 3) / 4;

        View[] buttons = new View[]{tvQuestion, tvArticle, tvFarm, tvRedEnvelop};
        for (View button : buttons) {
            // The computed margin is passed only as the first margin argument, for each of the
            // four buttons.
            WidgetUtil.setMarginPx(button, margin, -1, -1, -1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled replies and replies without data are ignored, and the chooser stays open.
        if (resultCode != RESULT_OK || data == null) return;

        switch (requestCode) {
            case REQUEST_POPUP_OPTION:
                // A missing extra defaults to 0, which is NONE and is then forwarded as result
                // code 0.
                Option option = Option.values()[data.getIntExtra(NewBoardOptionActivity.EXTRA_OPTION_ID, 0)];
                if (option == Option.ALBUM_UPLOAD_IMAGE) {
                    // Enter the image-uploading flow (directly)
                    UiCommon.getPhotoPickerBuilder()
                            .setPhotoCount(1)
                            .start(this, REQUEST_FINISH_PICK_PHOTO);
                } else {
                    // The option is forwarded as this activity's result code, e.g. NEW_BOARD gives
                    // 6.
                    setResult(option.ordinal());
                    finish();
                }
                break;

            case REQUEST_FINISH_PICK_PHOTO:
                // The picker was limited to one photo, so only the first path is used.
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                startActivity(PfImageUploadActivity.newIntent(this, photos.get(0)));
                // The activity finishes without setResult, so the caller receives the default
                // code.
                finish();
                break;
        }
    }

    /**
     * Ordinals are used as result codes and extras, so the order of constants is part of the
     * protocol; NONE at 0 equals RESULT_CANCELED.
     */
    public enum Option {
        NONE, QUESTION, ARTICLE_WRITE, ARTICLE_RELAY, FARM, RED_ENVELOP, NEW_BOARD, ALBUM_UPLOAD_IMAGE, WEB_UPLOAD_IMAGE, PROMOTION,
    }
}

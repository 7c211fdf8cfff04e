/*
 * A dialog fragment that lists a string array and reports the tapped entry. With a target
 * fragment, the result goes to its onActivityResult, with the position as resultCode and the text
 * and long parameter in the Intent. Without one, it goes to the hosting activity through OnSelect.
 * If the target is IntroAble and returns intro text, the dialog first starts SimpleIntroActivity
 * from the parent fragment and remembers the position. It then delivers the selection when its own
 * onActivityResult sees REQUEST_INTRO with RESULT_OK.
 */
package com.lorberen.client.app.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.activity.SimpleIntroActivity;
import com.lorberen.client.app.util.IntroAble;
import com.lorberen.client.app.util.Rectangle;
import com.lorberen.client.app.util.ScreenTool;
import com.zhy.utils.DensityUtils;

public class TextsListDialog extends DialogFragment {

  /**
   * The hosting activity must implement this when no target fragment is set, or the cast in
   * onSelectForActivity fails.
   */
  public interface OnSelect {
    void onTextsListSelect(int position, String text, int requestCode, long param);
  }

  public static final String EXTRA_REQUEST_CODE_OF_ACTIVITY = "request_code";
  public static final String EXTRA_PARAM_LONG = "param_long";
  public static final String EXTRA_TEXTS = "text_array";
  public static final String EXTRA_OUT_SELECTED_TEXT = "selected_text";
  public static final int REQUEST_INTRO = 151;

  public static TextsListDialog getInstance(String[] texts) {
    return getInstance(texts, 0L);
  }

  public static TextsListDialog getInstance(String[] texts, long paramLong) {
    TextsListDialog newFragment = new TextsListDialog();
    Bundle args = new Bundle();
    args.putStringArray(EXTRA_TEXTS, texts);
    args.putLong(EXTRA_PARAM_LONG, paramLong);
    newFragment.setArguments(args);
    return newFragment;
  }

  /**
   * This overload stores a request code but no long parameter, so EXTRA_PARAM_LONG reads back as
   * 0. The long overload stores no request code, which likewise reads back as 0.
   */
  public static TextsListDialog getInstance(String[] texts, int requestCode) {
    TextsListDialog newFragment = new TextsListDialog();
    Bundle args = new Bundle();
    args.putStringArray(EXTRA_TEXTS, texts);
    args.putInt(EXTRA_REQUEST_CODE_OF_ACTIVITY, requestCode);
    newFragment.setArguments(args);
    return newFragment;
  }

  private void initView(View view, String[] texts) {
    final ListView listView = (ListView) view.findViewById(R.id.listview);
    listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_1, texts));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View clickedView, int position, long itemId) {
        // The text is read from the clicked row itself, which relies on simple_list_item_1 rows
        // being TextViews.
        String selectedText = ((TextView)clickedView).getText().toString();
        Fragment target = getTargetFragment();
        if (null != target) {
          // if the target is IntroAble and provides intro text, show the intro layer first
          IntroAble.Text introText = null;
          if (target instanceof IntroAble) {
            introText = ((IntroAble) target).prepareIntroText(clickedView);
          }
          if (null != introText) {
            // remember the position to deliver the selection after the intro
            mSavedPosition = position;
            // should do intro
            doIntro(clickedView, introText);
            // call back to IntroAble to do something
            ((IntroAble) target).afterIntro(clickedView);
          } else {
            onSelectForFragment(selectedText, position, target);
          }
        } else {
          onSelectForActivity(selectedText, position);
        }
      }
    });
  }

  /**
   * Set only on the intro path and read after the intro returns, as an index into mTexts, which
   * onCreateView fills.
   */
  private int mSavedPosition;
  private String[] mTexts;

  private void onSelectForActivity(String text, int position) {
    FragmentActivity activity = getActivity();
    // getInt returns 0 when the dialog was created without a request code.
    int requestCode = getArguments().getInt(EXTRA_REQUEST_CODE_OF_ACTIVITY);
    long paramLong = getArguments().getLong(EXTRA_PARAM_LONG);
    ((OnSelect) activity).onTextsListSelect(position, text, requestCode, paramLong);
    dismiss();
  }

  private void onSelectForFragment(String text, int position, Fragment target) {
    // The Intent only carries extras. The resultCode passed below is the list position rather than
    // a RESULT_ constant, so the target must read it as an index.
    Intent data = new Intent(target.getActivity(), TextsListDialog.class);
    long paramLong = getArguments().getLong(EXTRA_PARAM_LONG);
    data.putExtra(EXTRA_PARAM_LONG, paramLong);
    data.putExtra(EXTRA_OUT_SELECTED_TEXT, text);
    // Calls the target directly, using the request code given with setTargetFragment.
    target.onActivityResult(getTargetRequestCode(), position, data);
    dismiss();
  }

  private void doIntro(View target, final IntroAble.Text introText) {
    // 设置遮罩轮廓，以及可视窗口的可点击范围
    Rectangle frame = new Rectangle();
    // range stays empty, as noted below. Example for frame: if dp2px yields 180 for 60dp and 360
    // for 120dp, a decor view at x 0 that is 1080 px wide gives left 180 and width 720, a band
    // centred over the row.
    Rectangle range = new Rectangle();

    // target view 的绝对位置
    int[] targetPos = ScreenTool.getScreenPos(target);
    // decorView 的绝对位置
    int[] decorViewPos = ScreenTool.getScreenPos(getDialog().getWindow().getDecorView());
    // decorView 的宽
    int decorViewWidth = getDialog().getWindow().getDecorView().getWidth();

    // 左边距 60dp
    frame.left = decorViewPos[0] + DensityUtils.dp2px(getActivity(), 60);
    // target view顶部
    frame.top = targetPos[1] - ScreenTool.getStatusBarHeight(getActivity());
    // 左右边距 60dp
    frame.width = decorViewWidth - DensityUtils.dp2px(getActivity(), 120);
    // target view高度
    frame.height = target.getHeight();

    // 可视窗口不限定（留空）

    // 在父fragment中显示页面引导
    Intent intent = SimpleIntroActivity.newIntent(getActivity(), frame, range, introText.target, introText.tip, -1);
    // The intro is started with REQUEST_INTRO, and the selection is delivered only when
    // onActivityResult here sees that code with RESULT_OK.
    getParentFragment().startActivityForResult(intent, REQUEST_INTRO);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other result, such as a cancelled intro, delivers nothing and leaves the dialog open.
    if (requestCode == REQUEST_INTRO && resultCode == android.app.Activity.RESULT_OK) {
      View view = getView();
      // If the dialog has no view any more, the remembered selection is dropped.
      if (null == view) return;
      view.post(new Runnable() {
        @Override
        public void run() {
          // 指引结束后返回选项
          Fragment target = getTargetFragment();
          if (null != target) {
            onSelectForFragment(mTexts[mSavedPosition], mSavedPosition, target);
          } else {
            onSelectForActivity(mTexts[mSavedPosition], mSavedPosition);
          }
        }
      });
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // requestWindowFeature must run before the dialog's content is set, which is why it happens at
    // the start of onCreateView.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    View view = inflater.inflate(R.layout.dialog_texts_list, container);
    mTexts = getArguments().getStringArray(EXTRA_TEXTS);
    initView(view, mTexts);
    return view;
  }
}

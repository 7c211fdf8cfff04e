/*
 * Grab screen for a password-protected envelope. The user types a key, and the grab button,
 * enabled only while the field is non-empty, sends it with the envelope's lmid to the grab API.
 * The reply goes to GrabNormalActivity.onGrabResult along with the original envelope. While the
 * screen is resumed, a global layout listener compares the content view's bottom with the visible
 * window frame to detect the soft keyboard, and hides the name and wish message while the keyboard
 * is up; onPause removes that listener.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.utils.L;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 抢红包，密码红包
 */
public class GrabLockedActivity extends NetActivity {

  public static final String TAG = "GrabLockedActivity";

  /**
   * 键盘最小高度，dp
   */
  public static final int KEYBOARD_MIN_HEIGHT = 100;

  /**
   * 弹出键盘时调整客户区高度的高度，dp
   */
  public static final int CLIENT_AREA_ADJUST_HEIGHT = 80;

  @BindView(R.id.tv_wish_message)
  TextView tvWishMessage;

  @BindView(R.id.iv_head_img)
  SimpleDraweeView ivAvatar;

  @BindView(R.id.et_key)
  EditText etKey;

  @BindView(R.id.btn_grab)
  Button btnGrab;

  private ApiData.RedEnvelopInfo mStatus;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_grab_locked);
    ButterKnife.bind(this);

    // This literal key matches EXTRA_STATUS in the other grab screens and the key used by
    // newIntent below.
    mStatus = (ApiData.RedEnvelopInfo) getIntent()
        .getSerializableExtra("RedEnvelopInfo");

    GrabNormalActivity.setBasicInfo(this, ivAvatar, tvWishMessage, mStatus);

    etKey.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etKey, new WidgetUtil.EditorTextChangedListener() {
      @Override
      public void onEditorTextChanged(EditText editor) {
        // Runs on every edit, so the button tracks whether any key text is present.
        btnGrab.setEnabled(editor.getText().toString().length() > 0);
      }
    }));
  }

  @OnClick(R.id.btn_grab)
  public void onClickGrab() {
    String validateString = WidgetUtil.getEditText(etKey);
    // The command path built from lmid is sent inside the request body along with the key.
    String cmdUrl = "/api/payment/luckymoney/grab/" + mStatus.lmid;
    http.goWait(Api.get().grabRedEnvelop(
        mStatus.lmid,
        new PostBody.LockedRedEnvelop(validateString, cmdUrl)
    ), new HttpSuccessCallback<ApiData.RedEnvelopInfo>() {
      @Override
      public void onSuccess(Call<ApiData.RedEnvelopInfo> call, Response<ApiData.RedEnvelopInfo> response) {
        // Passes both the reply and the envelope this screen was opened with, and leaves routing
        // of the result to the shared handler.
        GrabNormalActivity.onGrabResult(GrabLockedActivity.this, response.body(), mStatus);
      }
    });
  }

  @OnClick(R.id.iv_back)
  public void onClickBack() {
    finish();
  }

  public static Intent newIntent(Context context, ApiData.RedEnvelopInfo redEnvelopInfo) {
    Intent intent = new Intent(context, GrabLockedActivity.class);
    intent.putExtra("RedEnvelopInfo", redEnvelopInfo);
    return intent;
  }

  /**
   * 软键盘弹起或缩下，调整UI
   */
  private void onKeyboardChanged(boolean isKeyboardShow) {
    L.d(TAG, "onKeyboardChanged，isKeyboardShow = " + isKeyboardShow);

    showView(R.id.tv_name, !isKeyboardShow);
    showView(R.id.tv_wish_message, !isKeyboardShow);
  }

  private ViewTreeObserver.OnGlobalLayoutListener mListener = null;

  private int getHeightDiff(View rootView) {
    Rect r = new Rect();
    //r will be populated with the coordinates of your view that area still visible.
    rootView.getWindowVisibleDisplayFrame(r);
    // Returns the pixels of the content view that lie below the visible window frame. This grows
    // when the keyboard covers the bottom of the screen.
    return rootView.getBottom() - r.bottom;
  }

  private void listenerRootViewForKeyboard() {
    final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        boolean isKeyboardShown = false;
        // The listener records itself on its first callback. This lets onPause remove it and tells
        // onResume not to register another.
        mListener = this;
        int heightDiff = getHeightDiff(rootView);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        // Scales the 100 dp minimum to pixels. At density 3.0, more than 300 hidden pixels counts
        // as a keyboard, and any smaller gap counts as none.
        if (heightDiff > metrics.density * KEYBOARD_MIN_HEIGHT) {
          isKeyboardShown = true;
        }
        onKeyboardChanged(isKeyboardShown);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mListener == null) {
      listenerRootViewForKeyboard();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mListener != null) {
      // Removes the listener from the same content view it was added to.
      getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(mListener);
      mListener = null;
    }
  }
}

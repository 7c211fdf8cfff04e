/*
 * Binds the question detail screen's views and click handlers to a QuestionDetailActivity, and
 * releases them again. The constructor looks up each view by id under one root view. It stores
 * thirteen of them in the activity's fields and attaches debounced click listeners to seven views,
 * each calling the matching activity method. The binder keeps its own reference to every clicked
 * view so that unbind can later detach those listeners. unbind may run only once after
 * construction, because a second call throws once the target has been cleared.
 */
package com.lorberen.client.app.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorberen.client.R;

public class QuestionDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in here; unbind sets it to null, which also marks the binding
   * as already cleared.
   */
  private QuestionDetailActivity target;

  /**
   * Held only so unbind can remove this view's click listener.
   */
  private View btnFocusQuestionView;

  private View btnQuicklyInviteView;

  /**
   * This and the four click targets after it have no activity field at all; the binder's reference
   * is the only one kept.
   */
  private View tvVipView;

  private View btnInviteBottomView;

  private View btnMeReplyView;

  private View btnAppreciateView;

  private View btnCommentView;

  @UiThread
  public QuestionDetailActivity_ViewBinding(QuestionDetailActivity target) {
    // Uses the window's decor view as the lookup root, so every id below may sit anywhere in the
    // activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuestionDetailActivity_ViewBinding(final QuestionDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException naming the field when the id is missing or
    // the view has another type. A layout change that drops one of these ids therefore fails at
    // bind time rather than later.
    target.svClient = Utils.findRequiredViewAsType(source, R.id.sv_client, "field 'svClient'", NestedScrollView.class);
    target.containerRelativeTopics = Utils.findRequiredViewAsType(source, R.id.container_relative_topics, "field 'containerRelativeTopics'", LinearLayout.class);
    target.containerExperts = Utils.findRequiredViewAsType(source, R.id.container_experts, "field 'containerExperts'", LinearLayout.class);
    target.lvExperts = Utils.findRequiredViewAsType(source, R.id.lv_experts, "field 'lvExperts'", LinearLayout.class);
    target.tvExpertsName = Utils.findRequiredViewAsType(source, R.id.tv_experts_name, "field 'tvExpertsName'", TextView.class);
    target.containerRelatives = Utils.findRequiredViewAsType(source, R.id.container_relatives, "field 'containerRelatives'", LinearLayout.class);
    target.containerAnswers = Utils.findRequiredViewAsType(source, R.id.container_answers, "field 'containerAnswers'", LinearLayout.class);
    target.lvAnswers = Utils.findRequiredViewAsType(source, R.id.lv_answers, "field 'lvAnswers'", LinearLayout.class);
    // One lookup serves both the ImageView field and the click target, so they are always the same
    // view.
    view = Utils.findRequiredView(source, R.id.btn_focus_question, "field 'btnFocusQuestion' and method 'focusQuestion'");
    target.btnFocusQuestion = Utils.castView(view, R.id.btn_focus_question, "field 'btnFocusQuestion'", ImageView.class);
    btnFocusQuestionView = view;
    // The debouncing listener drops a tap that arrives before the main thread has run again after
    // an accepted tap. This applies across all debounced listeners, so a fast double tap does not
    // call focusQuestion twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.focusQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_invite, "field 'btnQuicklyInvite' and method 'quicklyInvite'");
    target.btnQuicklyInvite = Utils.castView(view, R.id.btn_invite, "field 'btnQuicklyInvite'", Button.class);
    btnQuicklyInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quicklyInvite();
      }
    });
    target.tvFocusedUsers = Utils.findRequiredViewAsType(source, R.id.tv_focused_user, "field 'tvFocusedUsers'", TextView.class);
    target.tvLoadMore = Utils.findRequiredViewAsType(source, R.id.tv_load_more, "field 'tvLoadMore'", TextView.class);
    target.llRelatives = Utils.findRequiredViewAsType(source, R.id.ll_relative, "field 'llRelatives'", LinearLayout.class);
    // tv_vip is looked up only for its click, which calls rechargeVip; no activity field receives
    // this view.
    view = Utils.findRequiredView(source, R.id.tv_vip, "method 'rechargeVip'");
    tvVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rechargeVip();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_invite_bottom, "method 'invite'");
    btnInviteBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.invite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_me_reply, "method 'reply'");
    btnMeReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reply();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_appreciate, "method 'appreciateQuestion'");
    btnAppreciateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.appreciateQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_comment, "method 'commentQuestion'");
    btnCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commentQuestion();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionDetailActivity target = this.target;
    // target is cleared just below before anything else, so a repeated unbind always ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the view tree be released even if the activity object outlives it.
    target.svClient = null;
    target.containerRelativeTopics = null;
    target.containerExperts = null;
    target.lvExperts = null;
    target.tvExpertsName = null;
    target.containerRelatives = null;
    target.containerAnswers = null;
    target.lvAnswers = null;
    target.btnFocusQuestion = null;
    target.btnQuicklyInvite = null;
    target.tvFocusedUsers = null;
    target.tvLoadMore = null;
    target.llRelatives = null;

    // Each anonymous listener captured the activity, so removing it breaks the reference from the
    // view back to the activity.
    btnFocusQuestionView.setOnClickListener(null);
    btnFocusQuestionView = null;
    btnQuicklyInviteView.setOnClickListener(null);
    btnQuicklyInviteView = null;
    tvVipView.setOnClickListener(null);
    tvVipView = null;
    btnInviteBottomView.setOnClickListener(null);
    btnInviteBottomView = null;
    btnMeReplyView.setOnClickListener(null);
    btnMeReplyView = null;
    btnAppreciateView.setOnClickListener(null);
    btnAppreciateView = null;
    btnCommentView.setOnClickListener(null);
    btnCommentView = null;
  }
}

package com.lorberen.client.app.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.widget.TitleBarView;

/**
 * Binds the Me tab's title bar, avatar and rows, and routes each row's click to its handler. The
 * user-info block and the VIP row keep the raw ids of MeFragment's @OnClick values.
 */
public class MeFragment_ViewBinding implements Unbinder {
  private MeFragment target;

  private View view2131296901;

  private View viewBoard;

  private View viewWonder;

  private View viewBookmarks;

  private View viewHistory;

  private View viewMessage;

  private View viewWallet;

  private View viewForward;

  private View viewSetting;

  private View viewInvitationRegister;

  private View view2131297054;

  @UiThread
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBarView.class);
    target.ivHeadimg = Utils.findRequiredViewAsType(source, R.id.iv_headimg, "field 'ivHeadimg'", SimpleDraweeView.class);
    // The user-info block is bound by the raw id 2131296901 (0x7f090285), as in MeFragment.
    view = Utils.findRequiredView(source, 2131296901, "method 'openDynamic'");
    view2131296901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDynamic();
      }
    });
    view = Utils.findRequiredView(source, R.id.board, "method 'openBoard'");
    viewBoard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBoard();
      }
    });
    view = Utils.findRequiredView(source, R.id.wonder, "field 'srvWonder' and method 'openWonder'");
    target.srvWonder = Utils.castView(view, R.id.wonder, "field 'srvWonder'", SettingRowView.class);
    viewWonder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openWonder();
      }
    });
    view = Utils.findRequiredView(source, R.id.bookmarks, "field 'srvBookmarks' and method 'openBookmarks'");
    target.srvBookmarks = Utils.castView(view, R.id.bookmarks, "field 'srvBookmarks'", SettingRowView.class);
    viewBookmarks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBookmarks();
      }
    });
    view = Utils.findRequiredView(source, R.id.history, "field 'srvHistory' and method 'openHistory'");
    target.srvHistory = Utils.castView(view, R.id.history, "field 'srvHistory'", SettingRowView.class);
    viewHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.message, "field 'srvMessage' and method 'openMsg'");
    target.srvMessage = Utils.castView(view, R.id.message, "field 'srvMessage'", SettingRowView.class);
    viewMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMsg();
      }
    });
    view = Utils.findRequiredView(source, R.id.wallet, "method 'openWallet'");
    viewWallet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openWallet();
      }
    });
    view = Utils.findRequiredView(source, R.id.forward, "method 'openForward'");
    viewForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openForward();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "method 'openSetting'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.invitation_register, "field 'srvInvitationRegister' and method 'invitationToRegister'");
    target.srvInvitationRegister = Utils.castView(view, R.id.invitation_register, "field 'srvInvitationRegister'", SettingRowView.class);
    viewInvitationRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.invitationToRegister();
      }
    });
    // The VIP row is bound by the raw id 2131297054 (0x7f09031e), as in MeFragment.
    view = Utils.findRequiredView(source, 2131297054, "method 'wantVip'");
    view2131297054 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wantVip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.ivHeadimg = null;
    target.srvBookmarks = null;
    target.srvHistory = null;
    target.srvMessage = null;
    target.srvWonder = null;
    target.srvInvitationRegister = null;

    view2131296901.setOnClickListener(null);
    view2131296901 = null;
    viewBoard.setOnClickListener(null);
    viewBoard = null;
    viewWonder.setOnClickListener(null);
    viewWonder = null;
    viewBookmarks.setOnClickListener(null);
    viewBookmarks = null;
    viewHistory.setOnClickListener(null);
    viewHistory = null;
    viewMessage.setOnClickListener(null);
    viewMessage = null;
    viewWallet.setOnClickListener(null);
    viewWallet = null;
    viewForward.setOnClickListener(null);
    viewForward = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewInvitationRegister.setOnClickListener(null);
    viewInvitationRegister = null;
    view2131297054.setOnClickListener(null);
    view2131297054 = null;
  }
}

/*
 * Notification categories. Each pairs a display title, the tag that toString returns for API use,
 * and a preference key that stores its unread count. getUnreadCount and saveUnreadCount read and
 * write that key through the SPUtils instance, and getUnreadCountTotal sums the stored counts.
 * fromString maps a short type string back to a constant.
 */
package com.lorberen.client.app.bean.Enum;

import com.zhy.utils.L;
import com.zhy.utils.SPUtils;

/**
 * 通知模块的种类
 */
public enum  NotifyModuleType {
  // apiParam 为 http api 中的标志性字段
  GENERAL("通知", "general-focus", "unread_count_general"),
  UP("赞和感谢", "up", "unread_count_up"),
  INVITE("邀请","invite", "unread_count_invite"),
  PRODUCT("方案", "product", "unread_count_product"),
  ;

  private final static String TAG = NotifyModuleType.class.getSimpleName();
  public final String title;
  private final String apiParam;
  private final String unreadCountSpKey;
  private NotifyModuleType(String title, String apiParam, String unreadCountSpKey) {
    this.title = title;
    this.apiParam = apiParam;
    this.unreadCountSpKey = unreadCountSpKey;
  }

  @Override
  public String toString() {
    return apiParam;
  }

  public int getUnreadCount() {
    return (int) SPUtils.getInstance().get(unreadCountSpKey, 0);
  }
  public void saveUnreadCount(int count) {
    SPUtils.getInstance().put(unreadCountSpKey, count);
  }

  public static int getUnreadCountTotal() {
    int sum = 0;
    for (NotifyModuleType type : NotifyModuleType.values()) {
      // INVITE is left out of the total, so stored counts 2, 1, 5 and 3 for GENERAL, UP, INVITE
      // and PRODUCT sum to 6.
      if(type == INVITE) continue;
      sum += type.getUnreadCount();
    }
    L.d(TAG, "getTotalUnreadCount = " + sum);
    return sum;
  }

  /**
   * The cases expect "general", not GENERAL's apiParam "general-focus", so "general-focus" lands
   * in the fallback yet still yields GENERAL. A null argument throws NullPointerException from the
   * string switch.
   */
  public static NotifyModuleType fromString(String type) {
    switch (type) {
      case "general": return GENERAL;
      case "up": return UP;
      case "invite": return INVITE;
      case "product": return PRODUCT;
    }
    // Any unmatched string is logged as an error and treated as GENERAL.
    L.e(TAG, "unknown type=" + type);
    return GENERAL;
  }
}

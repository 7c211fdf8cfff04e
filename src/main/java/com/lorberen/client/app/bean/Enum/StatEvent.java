/*
 * Statistics event names with no fields, so each event is identified only by its constant name.
 * The uppercase group covers location, ffmpeg, plugin install and upgrade checks. The lowercase
 * names mostly start with a page or area prefix such as feeds_, discover_, me_ or register_.
 */
package com.lorberen.client.app.bean.Enum;

public enum StatEvent {
  // 定位失败次数统计
  LOCATION_NULL,

  // ffmpeg 相关统计
  FFMPEG_FAILED_EABI_NOT_SUPPORT,
  FFMPEG_FAILED_LOAD_LIB,
  FFMPEG_FAILED_EXEC_COMMAND,

  // droidplugin
  DROID_PLUGIN_INSTALL_RESULT,
  DROID_PLUGIN_INSTALL_FAILED,

  // upgrade MD5 error
  BKG_UPGRADE_MD5_ERROR,

  /**
   * name() returns these exactly as written, so register_QQ keeps its mixed case, and renaming a
   * constant changes the string it yields.
   */
  feeds_fetch_result,
  block_ad,

  discover_mainpage,
  discover_moreessence,
  discover_page,
  discover_pulldown,
  discover_thumbtack,
  discover_topic,

  feeds_answer,
  feeds_comment,
  feeds_doubleclick,
  feeds_mainpage,
  feeds_photo,
  feeds_pulldown,
  feeds_topbtn_answer,
  feeds_topic,
  feeds_vote,
  feeds_want,

  home_pulldown,

  mainpage_collect,
  mainpage_comment,
  mainpage_related,
  mainpage_topic,
  mainpage_vote,

  me_collect,
  me_invite,
  me_money,
  me_page,
  me_person,
  me_project,
  me_recently,
  me_set,
  me_share,
  me_want,

  notification_page,
  person_message,
  post_new,
  post_questions,

  project_adopt,
  project_comment,
  project_page,

  projectfeeds_photo,
  projectfeeds_pulldown,

  read_article,
  read_farm,
  read_post,
  read_question,

  register,
  register_code,
  register_focus100,
  register_new,
  register_QQ,
  register_wechat,

  seek,
  skip_ad,

  /**
   * These later entries are not in prefix order, so mainpage_, feeds_ or project_ events can
   * appear in either block.
   */
  mainpage_focus,
  mainpage_share,
  invite_page,
  feeds_focustopic,
  feeds_focususer,
  feeds_head,
  notification_switch,
  person_focus,
  project_project,
  project_read,
  project_related,
  project_share,
  register_complet,
}

/*
 * Two layout states, collapsed and expanded; toString returns the lowercase word stored in each
 * constant.
 */
package com.lorberen.client.app.bean.Enum;

/**
 * AppBarLayout collapsed or expanded status
 */
public enum AppBarLayoutStatus {
  COLLAPSED("collapsed"), EXPANDED("expanded");

  private String name;
  AppBarLayoutStatus(String name) { this.name = name; }

  @Override
  public String toString() {
    return name;
  }
}

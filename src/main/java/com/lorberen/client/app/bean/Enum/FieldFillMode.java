/*
 * How a field is filled: free text, one choice, several choices, or UNKNOWN.
 */
package com.lorberen.client.app.bean.Enum;

public enum FieldFillMode {
  UNKNOWN, INPUT_TEXT, SINGLE_CHOICE, MULTI_CHOICE
}

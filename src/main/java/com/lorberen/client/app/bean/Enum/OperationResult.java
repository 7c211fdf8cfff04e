/*
 * Outcome of an operation: it succeeded, failed, or was cancelled.
 */
package com.lorberen.client.app.bean.Enum;

public enum OperationResult {
  // 操作结果标志
  SUCCESS, FAILED, CANCEL
}

/*
 * Single-method interface for anything that can hand out its EditText.
 */
package com.lorberen.client.app.util;

import android.widget.EditText;

public interface EditorGetter {
	public EditText getEditor();
}

/*
 * Activity that adds nothing to BaseActivity.
 */
package com.lorberen.client.app.UiBase;

public class NetActivity extends BaseActivity {

}

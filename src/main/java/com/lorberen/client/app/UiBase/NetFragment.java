/*
 * Fragment base that adds only a log tag.
 */
package com.lorberen.client.app.UiBase;

public class NetFragment extends BaseFragment {

    public static final String TAG = "NetFragment";

}

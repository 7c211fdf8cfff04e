/*
 * Plain support-library dialog fragment with no added behaviour.
 */
package com.lorberen.client.app.UiBase;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

}

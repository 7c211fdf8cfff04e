/*
 * Network dialog activity whose content is narrowed so that a 20 dp transparent border shows on
 * each side.
 */
package com.lorberen.client.app.UiBase;

import android.os.Bundle;

public class CenterNetDialogActivity extends NetDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In dp, not pixels; setTransparentBorderWidth converts it and doubles it for both sides.
        int transparentBorderWidth = 20;
        setTransparentBorderWidth(transparentBorderWidth);
    }

}

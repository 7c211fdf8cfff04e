/*
 * Lets a view's owner supply target and tip text for an intro about that view, and get a callback
 * afterwards.
 */
package com.lorberen.client.app.util;

import android.view.View;

public interface IntroAble {

    class Text {
        public String target;
        public String tip;
        public Text(String target, String tip) {
            this.target = target;
            this.tip = tip;
        }
    }

    Text prepareIntroText(View view);

    void afterIntro(View view);
}

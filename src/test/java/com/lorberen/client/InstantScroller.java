package com.lorberen.client;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host adaptation: Robolectric's clock stands still while the main looper runs, so a Scroller animation that re-posts
 * itself until the clock reaches its end (the pull-to-refresh header's) never ends. Here a running scroll reaches its
 * end at the first step.
 */
@Implements(Scroller.class)
public class InstantScroller {
    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        if (real.isFinished()) {
            return false;
        }
        real.abortAnimation();
        return true;
    }
}

/*
 * Holder class for a nested, argumentless completion callback interface.
 */
package com.github.zaldetra.library.seed.util;

public class Callback {
    public interface Simple {
        void onComplete();
    }
}

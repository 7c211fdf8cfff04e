/*
 * Throws an unchecked exception when a check fails: NullPointerException for a null argument and
 * InvalidParameterException for a false condition.
 */
package com.lorberen.client.app.util;

import java.security.InvalidParameterException;

public class AssertUtil {
    public static  <T> void checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException("should not be null");
        }
    }
    public static  <T> void checkTrue(boolean condition) {
        if (!condition) {
            throw new InvalidParameterException("condition is not true");
        }
    }
}

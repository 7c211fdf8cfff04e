/*
 * Plain JUnit checks of StringUtil and MoneyUtil: id-list joining and splitting, money formatting
 * under any default locale, relative-time text at every unit boundary, and validation of phone,
 * password and user-name input.
 */
package com.lorberen.client.app.util;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * StringUtil's formats that reach the server or the user (id lists, money, relative times) and the phone / password
 * rules of login and sign-up.
 */
public class StringUtilTest {

    @Test
    public void idListsJoinWithCommasAndSplitBack() {
        // Ids join with bare commas, and values past the int range keep all their digits.
        assertEquals("3,8,12345678901", StringUtil.LongIds2str(Arrays.asList(3L, 8L, 12345678901L)));
        assertEquals("3,8", StringUtil.LongIds2str(new long[]{3, 8}));
        assertEquals("42", StringUtil.ids2str(Collections.singletonList(42L)));
        // A null array gives an empty string rather than throwing.
        assertEquals("", StringUtil.LongIds2str((long[]) null));
        assertEquals(Arrays.asList(3L, 8L, 12345678901L), StringUtil.str2LongList("3,8,12345678901"));
        // Spaces around entries are dropped, and blank entries are skipped, so " 3, ,8 " gives [3,
        // 8].
        assertEquals(Arrays.asList(3L, 8L), StringUtil.str2LongList(" 3, ,8 "));
        assertTrue(StringUtil.str2LongList("").isEmpty());
    }

    @Test
    public void moneyHasAtMostTwoDecimalsAndADotInAnyLocale() {
        assertEquals("12.5", StringUtil.niceFormat(12.5f));
        assertEquals("3", StringUtil.niceFormat(3.0));
        assertEquals("0.1", StringUtil.niceFormat(0.1f));
        // Half rounds up at the second decimal, so 0.125 gives 0.13. In the tax check that
        // follows, 10.5 less 5% is 9.975, less 1 is 8.975, and flooring to cents gives 8.97.
        assertEquals("0.13", StringUtil.niceFormat(0.125));
        // 提现扣 5% 再扣 1 元，向下取到分
        assertEquals("8.97", MoneyUtil.getTaxedAmount("10.5"));
        // The German locale writes a decimal comma, so this proves the dot is fixed. The finally
        // block restores the default so later tests are not affected.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals("1234.5", StringUtil.niceFormat(1234.5));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** tsToHuman of a time that many seconds ago, read again if the second changed meanwhile */
    private static String ago(long seconds) {
        // The clock is read before and after formatting; if the second ticked in between, the text
        // may be off by one unit at a boundary, so it is read again.
        while (true) {
            long now = System.currentTimeMillis() / 1000;
            String text = StringUtil.tsToHuman(now - seconds);
            if (now == System.currentTimeMillis() / 1000) {
                return text;
            }
        }
    }

    @Test
    public void relativeTimeSwitchesUnitAtEachBoundary() {
        // A time 30 seconds in the future reads the same as any time under 60 seconds ago.
        assertEquals("刚刚", ago(-30));
        assertEquals("刚刚", ago(59));
        // Each pair checks both sides of a boundary: 59 and 60 seconds, 3599 and 3600, 86399 and
        // 86400, and 604799 for the last day count.
        assertEquals("1分钟前", ago(60));
        assertEquals("59分钟前", ago(3599));
        assertEquals("1小时前", ago(3600));
        assertEquals("23小时前", ago(24 * 3600 - 1));
        assertEquals("1天前", ago(24 * 3600));
        assertEquals("6天前", ago(7 * 24 * 3600 - 1));
        // From 7 days on, the text becomes a month-day date, with the year optional in the
        // pattern.
        assertTrue(ago(7 * 24 * 3600).matches("(\\d{4}-)?\\d{2}-\\d{2}"));
        Calendar past = Calendar.getInstance();
        past.set(2020, Calendar.MARCH, 5, 12, 0, 0);
        // A date in 2020 must show its full year.
        assertEquals("2020-03-05", StringUtil.tsToHuman(past.getTimeInMillis() / 1000));
    }

    @Test
    public void loginAcceptsElevenDigitPhonesAndPasswordsOfSixOrMore() {
        // A phone number must be exactly 11 digits starting with 1. Ten or twelve digits, a
        // leading 2 or a letter are rejected, and null gives false.
        assertTrue(StringUtil.isValidPhone("13800138000"));
        assertFalse(StringUtil.isValidPhone("1380013800"));
        assertFalse(StringUtil.isValidPhone("138001380001"));
        assertFalse(StringUtil.isValidPhone("23800138000"));
        assertFalse(StringUtil.isValidPhone("1380013800a"));
        assertFalse(StringUtil.isValidPhone(null));
        // Passwords need at least 6 characters: 123456 passes and 12345 fails.
        assertTrue(StringUtil.isValidPassword("123456"));
        assertFalse(StringUtil.isValidPassword("12345"));
        // With spaces around them, a two-character name is accepted and a one-character name is
        // rejected.
        assertTrue(StringUtil.isValidUsername(" 小王 "));
        assertFalse(StringUtil.isValidUsername(" 王 "));
    }
}

/*
 * Validates money amounts typed as strings and derives amounts and MD5 request signatures from
 * them. Validation checks the format, the range and a limit of two decimal places. Signatures join
 * the inputs with colons, together with a fixed salt and either the date or the current user's
 * uid, before hashing.
 */
package com.lorberen.client.app.util;

import com.zhy.utils.L;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoneyUtil {

    public static final String TAG = "MoneyUtil";

    /**
     * 金额，返回小数点位数
     */
    public static int getNumberOfDecimal(String money) {
        // stripTrailingZeros drops zeros after the point, so "12.50" counts 1 decimal.
        // toPlainString avoids exponent form, so "100" stays "100" and gives 0. Non-numeric input
        // throws NumberFormatException.
        String v = new BigDecimal(money).stripTrailingZeros().toPlainString();
        int index = v.indexOf(".");
        return index < 0 ? 0 : v.length() - index - 1;
    }

    /**
     * 金额，必须在 [min, max] 之间
     */
    public static boolean isAmountValid(String str, float min, float max) {
        if (StringUtil.isEmpty(str)) {
            return false;
        }

        float value;
        try {
            value = str.length() > 0 ? Float.parseFloat(str) : 0;
        } catch (NumberFormatException e) {
            return false;
        }
        // Zero is rejected even when min is 0. For example, "0.125" within [0.01, 100] fails on
        // its three decimals.
        return value != 0f
                && value <= max
                && value >= min
                && getNumberOfDecimal(str) <= 2;
    }

    /**
     * 金额，判断是否合法
     *  - xxxx.xxx => true
     *  - 00.xxx => false
     *
     * @return true if valid
     */
    public static boolean isValidAmountFormat(String str) {
        if (StringUtil.isEmpty(str)) {
            return true;
        }

        // Allows up to four integer digits and up to three decimals, and accepts a trailing point
        // such as "5.". The second pattern rejects exactly "00" before the point, so "0.5" passes.
        String pattern = "^\\d{1,4}(\\.\\d{0,3})?$";
        Matcher matcher = Pattern.compile(pattern).matcher(str);
        pattern = "^(00)(\\.\\d{0,3})?$";
        Matcher matcher2 = Pattern.compile(pattern).matcher(str);

        return matcher.matches() && !matcher2.matches();
    }

    /**
     * 取小数点后位数
     */
    public static int getNumberOfDecimalLength(String str) {
        if (!StringUtil.isEmpty(str) && str.contains(".")) {
            // split drops trailing empty strings, so "3." yields one part and the method returns
            // 0.
            String[] parts = str.split("\\.");
            if (parts.length > 1) {
                return parts[1].length();
            }
        }

        return 0;
    }

    public static String getTaxedAmount(String applyAmount) {
        float i = Float.parseFloat(applyAmount);
        // Takes 95% minus 1 and floors to cents. For example, "100" gives 95 - 1 = 94.00, and
        // "10.5" gives 8.975, floored to 8.97. Unparseable input throws NumberFormatException.
        double v = Math.floor((0.95f * i - 1) * 100) / 100;
        return StringUtil.niceFormat(v);
    }

    public static String getWithdrawSign(long uid, String account, String amount) {
        // Uses the device's default time zone, so the signature changes at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(System.currentTimeMillis()));

        String str = String.format("%d:%s:%s:%s:%s", uid, date, account, amount, "SIGN_SALT_PLACEHOLDER");
        String result = StringUtil.stringMD5(str);

        L.v(TAG, "md5Out = " + result);
        return result;
    }

    public static String getPayApiSignature(String apiPath, float amount) {
        // Joins the path, the formatted amount, the salt and the uid with colons, then hashes the
        // result.
        String str = String.format("%s:%s:%s:%s", apiPath, StringUtil.niceFormat(amount), "SIGN_SALT_PLACEHOLDER",
                ApiTools.getInstance().getMe().uid);
        return StringUtil.stringMD5(str);
    }

    /**
     * 只传送充值类型的签名
     */
    public static String getPayApiSignature(String apiPath) {
        String str = String.format("%s:%s:%s", apiPath, "SIGN_SALT_PLACEHOLDER", ApiTools.getInstance().getMe().uid);
        return StringUtil.stringMD5(str);
    }
}

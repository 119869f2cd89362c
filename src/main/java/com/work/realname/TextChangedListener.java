/*
 * Validates a player's name and ID number locally before anything is sent to the server. Both
 * methods are pure and static, and they throw NullPointerException on null input.
 */
package com.work.realname;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 姓名与身份证号校验
 */
public class TextChangedListener {

    /**
     * 中文姓名：2个及以上汉字，各部分之间可用间隔号·
     */
    public static boolean rexCheckRealName(String name) {
        // The regex needs runs of CJK characters joined by single middle dots, which rules out a
        // leading, trailing or doubled dot. The length check then removes the dots, so "王" (1)
        // fails and "阿依·木哈" (4) passes.
        return name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*") && name.replace("·", "").length() >= 2;
    }

    /**
     * 18位身份证号（GB 11643 校验码）或15位旧身份证号，出生日期须真实
     */
    public static boolean isIDNumber(String id) {
        if (id.matches("\\d{15}")) {
            // A 15-digit number holds a two-digit year at offsets 6 to 12, so "900307" is checked
            // as 19900307.
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            //第i位的加权因子为 2^(17-i) mod 11
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // For 110101199003071233 the weighted sum is 174, and 174 % 11 = 9 gives '3', which
        // matches the last digit. The comparison is case-sensitive, so only an upper-case X is
        // accepted.
        return "10X98765432".charAt(sum % 11) == id.charAt(17) && isDate(id.substring(6, 14));
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 19900230 instead of rolling them into
        // March.
        df.setLenient(false);
        try {
            df.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}

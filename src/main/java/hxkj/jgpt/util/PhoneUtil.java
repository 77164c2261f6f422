/*
 * Checks that a string is an 11-digit mainland mobile number.
 */
package hxkj.jgpt.util;

import java.util.regex.Pattern;

/**
 * 手机号工具
 */
public class PhoneUtil {

    /** 大陆手机号：号段前三位 + 8 位数字 */
    private static final Pattern MOBILE = Pattern.compile("^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$");

    /**
     * 判断手机号是否合法，null 视为不合法
     */
    public static boolean isMobile(String mobile) {
        if (mobile == null) {
            return false;
        }
        return MOBILE.matcher(mobile).matches();
    }
}

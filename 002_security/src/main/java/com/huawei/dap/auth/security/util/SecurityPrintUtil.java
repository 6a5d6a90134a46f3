/*
 * Masks values for logging by replacing all characters, a fixed six, or the middle third of a
 * string with asterisks.
 */
package com.huawei.dap.auth.security.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 安全打印工具类用于替换敏感数据打印日志
 *
 */
public final class SecurityPrintUtil {
    /**
     * 打印六个star
     */
    private static final int NUM_SIX = 6;

    /**
     * 构造函数禁止外部新建
     */
    private SecurityPrintUtil() {
    }

    /**
     * 所有字符打印为star
     *
     * @param value 待打印的值
     * @return 指定长度的star字符串
     */
    public static String allStarPrint(String value) {
        // StringUtils.length treats null as zero, so null gives an empty string.
        return StringUtils.repeat("*", StringUtils.length(value));
    }

    /**
     * 打印固定数量的 字符串
     *
     * @return 6个star字符串
     */
    public static String sixStarPrint() {
        return StringUtils.repeat("*", NUM_SIX);
    }

    /**
     * 中间star打印
     *
     * @param value 待打印的值
     * @return 中间部分替换为star的字符串，value为空时返回value
     */
    public static String middleStarPrint(String value) {
        if (StringUtils.isEmpty(value)) {
            return value;
        }

        // Keeps the first and last length/3 characters and stars the rest, e.g. "abcdefg" keeps 2
        // each side to give "ab***fg"; strings shorter than three become all stars.
        int reserveHeadLen = value.length() / 3;
        int starsLen = value.length() - (2 * reserveHeadLen);
        String stars = StringUtils.repeat("*", starsLen);
        return StringUtils.overlay(value, stars, reserveHeadLen, reserveHeadLen + starsLen);
    }
}

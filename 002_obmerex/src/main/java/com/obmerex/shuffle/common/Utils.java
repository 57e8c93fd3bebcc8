/*
 * Static helpers fall into three groups: formatting the current time in fixed patterns, comparing
 * two timestamps, and splitting delimited strings. The string helpers use StringTokenizer, so
 * every character of the separator argument acts as a delimiter and empty tokens are skipped. The
 * remaining pair converts between ISO-8859-1 and a named charset by re-reading bytes. Failures in
 * parsing or charset conversion are caught, so callers get false or an empty string instead of an
 * exception.
 */
package com.obmerex.shuffle.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utils {
    private static final Log log = LogFactory.getLog(Utils.class);

    /**
     * 获取当前时间
     * 
     * @return yyyy-MM-dd HH:mm:ss格式字符串
     */
    public static final String getNowDateTimeString() {
        Date date = new Date(); // 建立Date类对象"date"
        // A new SimpleDateFormat is built on each call, so concurrent callers never share one,
        // since that class is not thread-safe. The other date helpers do the same.
        SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 转成String//
        return formattxt.format(date);
    }
    
    /**
     * 获取当前时间
     * 
     * @return yyyy-MM-dd 格式字符串
     */
    public static final String getNowDateString() {
        Date date = new Date(); // 建立Date类对象"date"
        SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd");// 转成String//
        return formattxt.format(date);
    }

    /**
     * 
     * @return yyyyMMdd 格式字符串
     */
    public static final String getNoLineNowDateString() {
        Date date = new Date(); // 建立Date类对象"date"
        SimpleDateFormat formattxt = new SimpleDateFormat("yyyyMMdd");// 转成String//
        return formattxt.format(date);
    }
    
    public static final String getNowTimeStamp() {
        Date date = new Date(); // 建立Date类对象"date"
        // The underscores and trailing milliseconds keep the result free of spaces and colons.
        SimpleDateFormat formattxt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");// 转成String//
        return formattxt.format(date);
    }
    
    

    /**
     * 判断当前时间(nowtime)的时间点是否晚于给定的时间点(NotificationTime)
     * 
     * @param nowtime
     *            当前时间
     * @param NotificationTime
     *            给定时间点
     * @return 如果当前时间晚于给定时间，则为TRUE,否则返回FALSE （注意：nowtime的格式必须为(yyyy-MM-dd
     *         HH:mm:ss))
     */
    public static final boolean isTimeOver(String nowtime,
            String NotificationTime) {
        boolean b = false;
        try {
            SimpleDateFormat formattxt = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // A parse failure, including a null argument, is caught below and yields false. Equal
            // times also yield false, because after is strict.
            Date d1 = formattxt.parse(nowtime);
            Date d2 = formattxt.parse(NotificationTime);
            b = d1.after(d2);
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * 
     * @param strTotal
     *            字符串原始值
     * @param strPart
     *            待查找的值
     * @param splitSign
     *            分隔符
     * @return 如果在strTotal字符串中存在strPart，则返回TRUE,否则返回FALSE
     */
    public static boolean isPartOf(String strTotal, String strPart,
            String splitSign) {
        boolean result = false;
        String tmp = "";
        // The literal text "null" is treated like a missing value, for the separator as well.
        if (strTotal == null || strTotal.equals("") || strTotal.equals("null")) {
            return false;
        }
        if (strPart == null || strPart.equals("") || strPart.equals("null")) {
            return false;
        }
        if (splitSign == null || splitSign.equals("")
                || splitSign.equals("null")) {
            return false;
        }
        strTotal = strTotal.trim();
        strPart = strPart.trim();
        // Only the whole string is trimmed, not each token. So isPartOf("a, b", "b", ",") sees "
        // b" and returns false, while the separator ", " makes it true.
        StringTokenizer st = new StringTokenizer(strTotal, splitSign);
        while (st.hasMoreElements()) {
            tmp = (String) st.nextElement();
            if (tmp.equals(strPart)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static int getElementsNUM(String strTotal, String splitSign) {
        int k = 0;
        if (strTotal == null || strTotal.equals("") || splitSign == null
                || splitSign.equals("")) {
            return k;
        }
        strTotal = strTotal.trim();
        // Counts non-empty tokens, so "a,,b" with "," gives 2 and a string made only of separators
        // gives 0.
        StringTokenizer st = new StringTokenizer(strTotal, splitSign);
        while (st.hasMoreElements()) {
            k = k + 1;
            st.nextElement();
        }
        return k;
    }

    public static int getElementsNUM(String strTotal, String subStr,
            String splitSign) {
        int k = 0;
        if (strTotal == null || strTotal.equals("") || subStr == null
                || subStr.equals("") || splitSign == null || splitSign.equals("")) {
            return k;
        }
        String s = "";
        strTotal = strTotal.trim();
        subStr = subStr.trim();
        // Counts the tokens equal to the trimmed subStr, so "x;y;x" with "x" and ";" gives 2.
        StringTokenizer st = new StringTokenizer(strTotal, splitSign);
        while (st.hasMoreElements()) {
            s = (String) st.nextElement();
            if (s.equals(subStr)) {
                k = k + 1;
            }
        }
        return k;
    }

    // ISO 8859_1转指定编码
    public static String ISO2GB(String sSrc, String charset) {
        if (sSrc == null) {
            return null;
        }
        String sRet = "";
        try {
            // Recovers the original bytes through ISO-8859-1 and decodes them in charset. A null
            // input gives null, and an unknown charset logs an error and gives an empty string.
            sRet = new String(sSrc.getBytes("ISO-8859-1"), charset);
        } catch (Exception e) {
           log.error("ISO2GB error.");
        }
        return sRet;
    }

    // 指定编码转ISO 8859_1
    public static String GB2ISO(String sSrc, String charset) {
        // Unlike ISO2GB, a null input returns an empty string rather than null.
        if (sSrc == null) {
            return "";
        }
        String sRet = "";
        try {
            // Encodes in charset and maps each byte to one ISO-8859-1 character, and a failure
            // returns an empty string.
            sRet = new String(sSrc.getBytes(charset), "ISO-8859-1");
        } catch (Exception e) {
        	log.error("ISO2GB error.");
        }
        return sRet;
    }

}

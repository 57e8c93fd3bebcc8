/*
 * Static string helpers. They format the current date and time, compare two timestamp strings,
 * count or match the tokens of a delimited string with StringTokenizer, and re-decode strings
 * between ISO-8859-1 and another charset. Every date method builds its own SimpleDateFormat, so no
 * formatter instance is shared between callers.
 */
package com.obmerex.shuffle.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class Utils {
	/**
	 * 获取现在日期时间的字符串,格式为：YYYY-MM-DD HH24:MI:SS
	 */
	public static final String getNowDateTimeString(){
		// A new SimpleDateFormat on each call means no formatter instance is shared between
		// threads.
		Date date = new Date();
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formattxt.format(date);
	}

	/**
	 * 获取现在的日期字符串,格式：YYYY-MM-DD
	 */
	public static final String getNowDateString(){
		Date date = new Date();
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd");
		return formattxt.format(date);
	}

	/**
	 * 获取现在的日期字符串,格式：YYYYMMDD
	 */
	public static final String getNoLineNowDateString(){
		Date date = new Date();
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyyMMdd");
		return formattxt.format(date);
	}

	/**
	 * 获取现在时间戳的字符串，精确到毫秒,格式：YYYY_MM_DD_HH_MM_SS_SSS
	 */
	public static final String getNowTimeStamp(){
		Date date = new Date();
		SimpleDateFormat formattxt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
		return formattxt.format(date);
	}

	/**
	 * True only when nowtime is strictly later than NotificationTime, so equal times give false. A
	 * null or unparsable value in either argument also gives false.
	 */
	public static final boolean isTimeOver(String nowtime, String NotificationTime){
		try {
			SimpleDateFormat formattxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = formattxt.parse(nowtime);
			Date d2 = formattxt.parse(NotificationTime);
			return d1.after(d2);
		} catch (Exception e) {
			return false;
		}
	}
	
    /**
     * 检查一个字符串片断是否是另一个字符串按拆分字符拆分后的组成部分
     * @param strTotal  待检查字符串
     * @param strPart  检查字符串
     * @param splitSign 拆分字符
     * @return 是返回true;否则,返回false
     */
    public static boolean isPartOf(String strTotal, String strPart, String splitSign) {
        boolean result = false;
        String tmp = "";
        
        // The literal string "null" counts as missing, the same as null or empty.
        if (strTotal == null || strTotal.equals("") || strTotal.equals("null")) return result;
        if (strPart == null || strPart.equals("") || strPart.equals("null")) return result;
        if (splitSign == null || splitSign.equals("") || splitSign.equals("null")) return result;
        strTotal = strTotal.trim();
        strPart = strPart.trim();
        
        // Each character of splitSign is its own delimiter and empty tokens are skipped. Only the
        // whole strings are trimmed, so a space next to a delimiter stays in its token: part "14"
        // is found in "13|14" but not in "13| 14".
        StringTokenizer st = new StringTokenizer(strTotal, splitSign);
        while (st.hasMoreElements()) {
            tmp = (String)st.nextElement();
            
            if (tmp.equals(strPart)) {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * 对特定字符拆分后计算component数量
     * 例如:待拆分字符串为"13|14|15" ,拆分字符为"|" ,则返回3
     * @param strTotal 待拆分字符串
     * @param splitSign 拆分字符
     * @return 拆分后得到的component数量
     */
    public static int getElementsNUM(String strTotal, String splitSign) {
        int k = 0;
        // Unlike isPartOf, the literal string "null" is not rejected here and counts as one
        // element.
        if (strTotal == null || strTotal.equals("") || splitSign == null || splitSign.equals("")) return 0;
        strTotal = strTotal.trim();
        
        // Consecutive delimiters count once, so "13||14" with "|" gives 2, not 3.
        StringTokenizer st = new StringTokenizer(strTotal, splitSign);
        while (st.hasMoreElements()) {
            k++;
            st.nextElement();
        }
        
        return k;
    }

    /**
     * 对特定字符拆分后计算component中有规定的subStr子串的数量
     * 例如:待拆分字符串为"13|14|15|13|15" ,拆分字符为"|" ,子串为"13",则返回2
     * @param strTotal 待拆分字符串
     * @param subStr 子串
     * @param splitSign 拆分字符
     * @return 拆分后与子串相等的component数量
     */
    public static int getElementsNUM(String strTotal, String subStr, String splitSign) {
        int k = 0;
        if (strTotal == null || strTotal.equals("") || subStr == null || subStr.equals("") || splitSign == null || splitSign.equals("")) return 0;
        String s = "";
        strTotal = strTotal.trim();
        subStr = subStr.trim();
        
        StringTokenizer st = new StringTokenizer(strTotal, splitSign);
        while (st.hasMoreElements()) {
            s = (String)st.nextElement();
            // Tokens are compared exactly (case-sensitive), without trimming each token.
            if(s.equals(subStr)){
                k++;
            }
        }
        
        return k;
    }
    
    /**
     * 对一个字符串从ISO8859-1字符集编码转换成charset编码
     * @param sSrc 待转换的字符串
     * @param charset 字符集
     * @return 转换成charset表示的字符串
     */
    public static String ISO2GB(String sSrc, String charset){
        // Null input gives "" and so does a conversion failure, such as an unknown charset name.
        if(sSrc == null)
            return "";
        String sRet = "";
        try{
            // ISO-8859-1 maps each char back to one byte, which recovers the raw bytes of text
            // that was decoded byte-per-char; those bytes are then decoded with charset.
            sRet = new String(sSrc.getBytes("ISO-8859-1"), charset);
        } catch(Exception e){
            System.out.println("ISO2GB error.");
        }
        return sRet;
    }
    
    /**
     * 对一个字符串从charset编码转换成ISO8859-1字符集编码
     * @param sSrc 待转换的字符串
     * @param charset 字符集
     * @return 转换成ISO8859-1表示的字符串
     */
    public static String GB2ISO(String sSrc, String charset){
        if(sSrc == null)
            return "";
        String sRet = "";
        try{
            // The reverse step: the text is encoded with charset and each resulting byte becomes
            // one ISO-8859-1 char.
            sRet = new String(sSrc.getBytes(charset), "ISO-8859-1");
        } catch(Exception e){
            System.out.println("ISO2GB error.");
        }
        return sRet;
    }    
	
	
}

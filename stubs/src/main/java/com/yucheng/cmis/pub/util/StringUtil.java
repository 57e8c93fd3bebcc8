// Stand-in for the host loan system's string helpers: only the members this project calls.
package com.yucheng.cmis.pub.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 取模型在规则资源中的名称：模型名 + "Obj"，如 LcAppl -> LcApplObj
	 * 
	 * @param modelName 模型名
	 * @return 资源名
	 */
	public static String getShuffleModel(String modelName) {
		return modelName + "Obj";
	}

	/**
	 * 字符串是否为空：null、空串或只有空白
	 */
	public static boolean isStrNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null转为空串，其余取其字符串
	 */
	public static String checkNull(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 从身份证号取出生日期(yyyy-MM-dd)，18位取第7至14位，15位取第7至12位并补"19"；其余返回空串
	 * 
	 * @param idNumber 身份证号
	 * @return 出生日期
	 */
	public static String getBirthDate(String idNumber) {
		String birth = null;
		if (idNumber != null && idNumber.length() == 18) {
			birth = idNumber.substring(6, 14);
		} else if (idNumber != null && idNumber.length() == 15) {
			birth = "19" + idNumber.substring(6, 12);
		} else {
			return "";
		}
		return birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6, 8);
	}
}

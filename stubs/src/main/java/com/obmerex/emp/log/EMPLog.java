// Stand-in for the host loan system's log facade: only the members this project calls. It writes
// through commons-logging under the component name.
package com.obmerex.emp.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志记录
 */
public class EMPLog {

	/** 调试级别 */
	public static final int DEBUG = 0;

	/**
	 * 记录日志
	 * 
	 * @param component 组件名，作为日志名
	 * @param level 日志级别，DEBUG记为调试日志，其余记为信息日志
	 * @param errorCode 错误码，非0时写在消息前
	 * @param message 日志消息
	 */
	public static void log(String component, int level, int errorCode, String message) {
		Log log = LogFactory.getLog(component);
		String text = errorCode == 0 ? message : "[" + errorCode + "]" + message;
		if (level == DEBUG) {
			log.debug(text);
		} else {
			log.info(text);
		}
	}
}

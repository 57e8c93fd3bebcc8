package com.obmerex.shuffle.log;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

public class LoggerUtil {
	
	/**
	 * 默认的文件名与路径
	 */
	public static final String defaultFileName = getFileNameByAppendName("CMISAppender");
	/**
	 * Must stay below defaultFileName. Static fields initialize in text order, so getDefaultPath
	 * would otherwise see null and return "".
	 */
	public static final String defaultPath = getDefaultPath();
	
	private static String getFileNameByAppendName(String appendName) {
		String fileName = null;

		// log4j日志文件名
		Logger logger = Logger.getLogger(LoggerUtil.class);
		if (null != logger) {
			// The cast throws if an appender with this name exists but is not a FileAppender. Its
			// file is returned, or null if no such appender exists.
			FileAppender appender = (FileAppender) (Logger.getRootLogger().getAppender(appendName));
			fileName = (null != appender) ? appender.getFile() : null;
		}
		return fileName;
	}
	
	
	private static String getDefaultPath() {
		String path = "";
		if (null != defaultFileName) {
			// Path is the text before the last '/', e.g. logs/app.log gives logs. No slash gives
			// "".
			int slashIndex = defaultFileName.lastIndexOf("/");
			if (slashIndex >= 0) {
				path = defaultFileName.substring(0, slashIndex);
			}
		}
		return path;
	}
	
	
	public static synchronized Appender getAppenderByAppendName(String appendName) {
		Appender appender = null;
		
		Logger logger = Logger.getLogger(LoggerUtil.class);
		if (null != logger) {
			appender = Logger.getRootLogger().getAppender(appendName);
		}
		
		return appender;
	}

	
	
	/**
	 * 设置日志名
	 * @param fileName
	 */
	public static synchronized void setLogFileName(String fileName) {
		if (null == fileName) {
			return;
		}
		Appender appender = getAppenderByAppendName("CMISAppender");
		// TODO name属性被讹用,需要优化重构
		if (appender instanceof FileAppender) {
			FileAppender fAppender = (FileAppender) appender;
			// The appender keeps its name, so later lookups by CMISAppender still find it.
			fAppender.setFile(fileName);
			fAppender.activateOptions();
		}
	}
	
	
	
	
	
	
	
	
	
	
	
}

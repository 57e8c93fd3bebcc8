/*
 * Process-wide lookup of error-code descriptions, filled from a properties file by load and read
 * by the flow exceptions' toString when no content is present. Both methods are synchronized on
 * the single instance, so a lookup never sees the map while a reload is clearing and refilling it.
 */
package com.obmerex.shuffle.exception.handle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 错误码定义管理器 根据加载文件，缓存错误码定义信息，具体说明加到文件里。
 */
public class ErrorCodeManager {

	private static final Log log = LogFactory
			.getLog(ErrorCodeManager.class);

	private static ErrorCodeManager instance = new ErrorCodeManager();

	public static ErrorCodeManager getInstance() {
		return instance;
	}

	/**
	 * 错误码映射描述信息
	 */
	Map<String,String> errorCodeMap = new HashMap<String,String>();

	public synchronized void load(String fileName) {
		// 将原有错误码描述信息清空
		errorCodeMap.clear();
		// The map is already cleared, so if the file cannot be read the manager ends up empty and
		// every lookup returns null. Properties.load from a stream reads ISO-8859-1, so other
		// characters need escapes in the file.
		Properties props = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(fileName);
			props.load(is);
			Iterator<Map.Entry<Object,Object>> it = props.entrySet().iterator();
			Map.Entry<Object,Object> entry = null;
			while (it.hasNext()) {
				entry = it.next();
				errorCodeMap.put(entry.getKey().toString(), entry.getValue().toString());
			}
		} catch (IOException e) {
			log.error("加载错误码文件" + fileName + "失败",
					e);
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					log.error("关闭文件IO异常！", e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据错误码key 返回错误码描述信息
	 * 
	 * @param errorCode
	 * @return
	 */
	public synchronized String getErrorCodeDesc(String errorCode) {
		return errorCodeMap.get(errorCode);
	}
}

/*
 * Holds one process-wide table from error codes to descriptions, filled from a properties file by
 * load and read by getErrorCodeDesc. Both methods lock the single instance, so a lookup waits
 * until a reload finishes.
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

public class ErrorCodeManager {

	private final static Log log = LogFactory.getLog(ErrorCodeManager.class);
	
	private static ErrorCodeManager instance = new ErrorCodeManager();
	
	Map<String,String> errorCodeMap = new HashMap<String,String>();
	
	public static ErrorCodeManager getInstance(){
		return instance;
	}
	
	public synchronized void load(String fileName){
		// Because the table is cleared first, a failed read leaves it empty rather than holding
		// old entries. Entries are copied only after props.load succeeds.
		errorCodeMap.clear();
		Properties props = new Properties(); 
		InputStream is = null;
		try {
			is = new FileInputStream(fileName);
			props.load(is);
			Iterator<Map.Entry<Object, Object>> it = props.entrySet().iterator();
			Map.Entry<Object, Object> entry = null;
			while(it.hasNext()){
				entry = it.next();
				this.errorCodeMap.put(entry.getKey().toString(), entry.getValue().toString());
			}
		} catch (IOException e) {
			log.error("加载错误码文件"+fileName+"失败", e);
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					log.error("关闭文件IO异常！",e);
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null for a code absent from the last loaded file.
	 */
	public synchronized String getErrorCodeDesc(String errorCode){
		return errorCodeMap.get(errorCode);
	}
}

/*
 * Logs each completed global-function call, showing the function, the arguments it was given and
 * the value it returned. Events of any other type produce no output.
 */
package com.obmerex.shuffle.record.listener;

import com.obmerex.shuffle.record.RecordEvent;
import com.obmerex.shuffle.record.RecordListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 全局函数调用完成事件监听类
 */
public class FunctionInvokeListener implements RecordListener {

	private static final Log log = LogFactory
			.getLog(FunctionInvokeListener.class);
	
	@Override
	public void recordEvent(RecordEvent recordEvent) {
		if(recordEvent.getType().equalsIgnoreCase("afterFunctionInvoke")) {//监测调用函数完成事件
			// Here getFormula holds the function being called, and getVars holds its arguments.
			log.info("全局函数【"+recordEvent.getFormula()+"】入参【"+recordEvent.getVars()+"】调用后返回值"+recordEvent.getValue());
		}
	}
}

/*
 * Sends log output to a separate file for each rule set while a rule set runs. A "beforeDevideLog"
 * event points LoggerUtil at that rule set's file, and an "afterDevideLog" event restores the
 * default file name. Before and after events must therefore come in pairs, or later output keeps
 * going to the rule set's file.
 */
package com.obmerex.shuffle.record.listener;

import com.obmerex.shuffle.log.LoggerUtil;
import com.obmerex.shuffle.record.RecordEvent;
import com.obmerex.shuffle.record.RecordListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志更改监听器类，根据传入规则id定制日志
 *
 */
public class DevideLogListener implements RecordListener {

	private static final Log log = LogFactory.getLog(DevideLogListener.class);

	/*
	 * （非 Javadoc）
	 * 
	 * @see com.obmerex.shuffle.record.RecordListener#recordEvent(com.obmerex.shuffle.
	 * record.RecordEvent)
	 */
	@Override
	public void recordEvent(RecordEvent recordEvent) {
		if (recordEvent.getType().equalsIgnoreCase("beforeDevideLog")) {
			// The path is built from the "_ruleSetId" resource entry, so ruleSetId "R1" gives
			// defaultPath + "/R1.log". A missing id gives "null.log".
			LoggerUtil.setLogFileName(LoggerUtil.defaultPath
					+ "/"
					+ recordEvent.getResourceMap().get("_ruleSetId")
					+ ".log");

		}

		if (recordEvent.getType().equalsIgnoreCase("afterDevideLog")) {
			// This restores the name that was in place before the matching before-event.
			LoggerUtil.setLogFileName(LoggerUtil.defaultFileName);
		}
	}

}

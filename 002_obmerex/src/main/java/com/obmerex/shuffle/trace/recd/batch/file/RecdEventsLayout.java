/*
 * Turns a batch of recorded events into log-file text, one line per event: its context id, a
 * space, the data's own formatted form, then the platform line separator.
 */
package com.obmerex.shuffle.trace.recd.batch.file;

import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.LayoutBase;

import com.obmerex.shuffle.trace.recd.RecdEvent;

import java.util.List;

/**
 * 决策流执行事件记录的Layout，用于记录到日志文件中。
 * 
 * （该类继承LayoutBase，以事件记录列表作为布局对象）
 * 
 */
public class RecdEventsLayout extends LayoutBase<List<RecdEvent>> {

	/**
	 * 将事件记录列表输出为字符串。
	 * 
	 * @param event 事件记录列表
	 */
	@Override
	public String doLayout(List<RecdEvent> event) {
		StringBuilder sb = new StringBuilder();
		// An empty list yields an empty string.
		for(RecdEvent e : event) {
			sb.append(e.getContextId()).append(" ").
					append(e.getData().format()).
					append(CoreConstants.LINE_SEPARATOR);
		}
		return sb.toString();
	}

}

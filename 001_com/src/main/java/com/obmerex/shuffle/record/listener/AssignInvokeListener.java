/*
 * Writes rule-parameter assignments to the log: before the assignment runs it logs the expression,
 * and after it runs it logs the value. Any event type other than these two is ignored.
 */
package com.obmerex.shuffle.record.listener;

import com.obmerex.shuffle.record.RecordEvent;
import com.obmerex.shuffle.record.RecordListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 规则赋值表达式调用事件监听类
 */
public class AssignInvokeListener implements RecordListener {

	private static final Log log = LogFactory
			.getLog(AssignInvokeListener.class);


	@Override
	public void recordEvent(RecordEvent recordEvent) {
		String info = "";
		// Type names are compared without regard to case, and the expression is shown as "$param
		// := formula".
		if (recordEvent.getType().equalsIgnoreCase("beforeAssignmentInvoke")) {
			info = "规则参数【" + recordEvent.getOutParam() + "】的赋值表达式【$"
					+ recordEvent.getOutParam() + " := "
					+ recordEvent.getFormula() + "】";
			log.info(info);
		} else if (recordEvent.getType().equalsIgnoreCase(
				"afterAssignmentInvoke")) {
			// Only the output parameter and its computed value are logged here, not the formula.
			log.info("规则参数【" + recordEvent.getOutParam() + "】的赋值结果【"
					+ recordEvent.getValue() + "】");
		}
	}

}

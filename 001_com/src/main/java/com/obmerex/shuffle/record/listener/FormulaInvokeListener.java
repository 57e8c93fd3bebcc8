/*
 * Logs the running of rule formulas and condition statements. For each kind it writes the formula
 * together with the resource map before the run, and together with the result after it. The four
 * event types are tested in separate if statements, but a given type string matches at most one of
 * them.
 */
package com.obmerex.shuffle.record.listener;

import com.obmerex.shuffle.record.RecordEvent;
import com.obmerex.shuffle.record.RecordListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 需要调用规则文本相关事件（包括赋值语句和条件语句的调用事件）的监听类
 */
public class FormulaInvokeListener implements RecordListener {

	private static final Log log = LogFactory
			.getLog(FormulaInvokeListener.class);
	
	@Override
	public void recordEvent(RecordEvent recordEvent) {
		if(recordEvent.getType().equalsIgnoreCase("beforeFormulaInvoke")) {//监测调用规则时开始事件
			log.info("规则文本【"+recordEvent.getFormula()+"】执行前入参："+ recordEvent.getResourceMap());
		}
		// After a formula runs, the whole resource map is logged again, so any parameters the
		// formula assigned can be compared with the input.
		if(recordEvent.getType().equalsIgnoreCase("afterFormulaInvoke")) {//监测调用规则完成事件
			log.info("规则文本【"+recordEvent.getFormula()+"】执行后参数："+ recordEvent.getResourceMap());
		}
		if(recordEvent.getType().equalsIgnoreCase("beforeConditionInvoke")) {//监测调用条件语句规则开始事件
			log.info("规则文本【"+recordEvent.getFormula()+"】执行前入参："+ recordEvent.getResourceMap());
		}
		// A condition produces a single value, so the after-event logs that value rather than the
		// map.
		if(recordEvent.getType().equalsIgnoreCase("afterConditionInvoke")) {//监测调用条件语句规则完成事件
			log.info("规则文本【"+recordEvent.getFormula()+"】执行后结果："+ recordEvent.getValue());
		}
	}
}

/*
 * Writes an info-level log line when a rule starts and when it finishes, using the rule set id,
 * rule id and value map from the event's resource map, and ignores all other event types.
 */
package com.obmerex.shuffle.record.listener;

import com.obmerex.shuffle.record.RecordEvent;
import com.obmerex.shuffle.record.RecordListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Title: RuleInvokeListener
 * @Description:规则级别的监听器实例<br>
 * <ul>
 *     <li>在规则开始执行前和规则执行结束后，以info级别记录规则集与规则的名字以及本次规则调用的参数值</li>
 *     <ul style="line-height: 1.8em;">
 *         <li>消息格式："规则【"+规则集名+"——"+规则名+"】开始执行！输入参数"+参数列表</li>
 *         <li>消息格式："规则【"+规则集名+"——"+规则名+"】执行完毕！输出参数"+参数列表</li>
 *     </ul>
 *</ul>
 */
public class RuleInvokeListener implements RecordListener{
	private static final Log log = LogFactory.getLog(RuleInvokeListener.class);
	/**
	 * @Title: recordEvent
	 * @Description:在监听到规则执行前后的事件时调用，将对应的消息写入日志。
	 *
	 */
	@Override
	public void recordEvent(RecordEvent recordEvent){
		// The type is matched case-insensitively. Unlike PushMessageListener, nothing is queued
		// and no timestamp is added to the text.
		if(recordEvent.getType().equalsIgnoreCase("beforeRuleInvoke")){
			log.info("规则【"+recordEvent.getResourceMap().get("_ruleSetId")+"——"+recordEvent.getResourceMap().get("_ruleId")+"】开始执行！输入参数"+recordEvent.getResourceMap().get("_valueMap"));
		}
		if(recordEvent.getType().equalsIgnoreCase("afterRuleInvoke")){
			log.info("规则【"+recordEvent.getResourceMap().get("_ruleSetId")+"——"+recordEvent.getResourceMap().get("_ruleId")+"】执行完毕！输出参数"+recordEvent.getResourceMap().get("_valueMap"));
		}
	}

}

/*
 * Handles "afterExceptionOccur" events by sorting the thrown exception into a category. For each
 * category it stores a readable message under the "异常信息" key of the event's resource map, and it
 * logs a hint naming the rule set and rule. Wrapped reflection exceptions are unwrapped and
 * handled the same way as formula exceptions, through the shared helper. Whichever branch runs,
 * the parameter map stored under "_valueMap" is logged last.
 */
package com.obmerex.shuffle.record.listener;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.record.RecordEvent;
import com.obmerex.shuffle.record.RecordListener;
import com.obmerex.shuffle.util.DateUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 规则调用异常事件监听类，根据不同异常，分类输出日志信息
 */
public class ExceptionListener implements RecordListener {

	private static final Log log = LogFactory.getLog(ExceptionListener.class);
	

	@Override
	public void recordEvent(RecordEvent recordEvent) {
		String time = DateUtils.formatSecFormat(new Date());
		if (recordEvent.getType().equalsIgnoreCase("afterExceptionOccur")) {  //如果有异常抛出
			Throwable e = recordEvent.getException();
			// The instanceof checks run in order and only the first match applies, so a type that
			// fits several branches is handled by the earliest one.
			if (e instanceof NullPointerException) {  //空指针异常
				recordEvent.getResourceMap().put("异常信息",
						"空指针异常，详细信息：" + e);
				e.printStackTrace();
			} else if (e instanceof IllegalArgumentException) {  //非法参数异常
				recordEvent.getResourceMap().put("异常信息",
						"参数非法，详细信息：" + e);
				e.printStackTrace();
			} else if (e instanceof ClassNotFoundException) {  //类未找到
				recordEvent.getResourceMap().put("异常信息",
						"调用规则对应类不存在，详细信息：" + e);
				log.error("调用规则【"
						+ recordEvent.getResourceMap().get("_ruleSetId")
						+ "——" + recordEvent.getResourceMap().get("_ruleId")
						+ "】异常，本规则对应的类不存在");
			}else if(e instanceof InvocationTargetException){ 
				// A reflective call wraps the real failure, so its cause is passed to the formula
				// handler whatever the cause's type. Only a missing cause falls back to generic
				// logging.
				Throwable t = ((InvocationTargetException)e).getCause();
				if(t != null) {
					executeFormulaException(t, recordEvent, time);
				}else {
					log.error("调用发生异常，异常信息：" + e);
					e.printStackTrace();
				}
			} else if (e instanceof FormulaException) {
				executeFormulaException(e, recordEvent, time);  //规则文本调用异常
			} else if (e instanceof SyntaxException) {  //规则文本对应的语法异常
				recordEvent.getResourceMap().put("异常信息",
						"规则语法存在异常，详细信息：" + e);
				log.error("异常信息属于规则语法问题，请检查规则定义文件【"
						+ recordEvent.getResourceMap().get("_ruleSetId")
						+ ".rule】，异常信息：" + e);
			} else if (e instanceof ComplieException) {  //规则编译异常
				recordEvent.getResourceMap().put("异常信息",
						"规则编译异常，详细信息：" + e);
				log.error("异常信息属于规则文件编译问题，请检查规则定义文件【"
						+ recordEvent.getResourceMap().get("_ruleSetId")
						+ ".rule】，异常信息：" + e);
			} else {  //其他异常
				recordEvent.getResourceMap().put("异常信息",
						"调用异常，详细信息：" + e);
				log.error("监测到异常信息：" + e);
				e.printStackTrace();
			}
			// This line sits outside the branch chain, so it runs for every exception category,
			// including the unwrapped case.
			log.error("异常发生后参数信息："
					+ recordEvent.getResourceMap().get("_valueMap"));
		}
	}

	/**
	 * 规则文本对应的异常时输出异常提示信息
	 */
	private void executeFormulaException(Throwable e,
			RecordEvent recordEvent, String time)
					 {
		// If an earlier step already stored a message, the new one is appended after a "；"
		// separator instead of replacing it. For example, an existing "A" plus message "B" gives
		// "A；规则调用异常，详细信息：B".
		if (recordEvent.getResourceMap().containsKey("异常信息")) {
			StringBuilder bu = new StringBuilder().append(recordEvent
					.getResourceMap().get("异常信息"));
			bu.append("；规则调用异常，详细信息："
					+ (e.getMessage() == null ? "" : e.getMessage()));
			recordEvent.getResourceMap()
					.put("异常信息", bu.toString());
		} else {
			recordEvent.getResourceMap().put("异常信息",
					"规则调用异常，详细信息：" + (e.getMessage() == null ? "" : e
							.getMessage()));
		}

		// 不同的规则异常，记录日志不同
		String message = e.getMessage() == null ? "" : e.getMessage();
		// The message text is matched against known fragments in a fixed order, and only the first
		// match decides which hint is logged.
		if (message.contains("引用参数未赋值")) {
			log.error("调用规则【"
					+ recordEvent.getResourceMap().get("_ruleSetId")
					+ "——"
					+ recordEvent.getResourceMap().get("_ruleId")
					+ "】时传入的参数存在未赋值情况，请检查本规则调用时传入的参数，异常信息："
					+ e.getMessage());
		} else if (message.contains("引用函数未定义")) {
			log.error("调用规则【"
					+ recordEvent.getResourceMap().get("_ruleSetId")
					+ "——"
					+ recordEvent.getResourceMap().get("_ruleId")
					+ "】时存在全局函数未定义情况，请检查本规则文本中全局函数调用部分以及该全局函数是否已在function.xml中定义，异常信息："
					+ e.getMessage());
		} else if (message.contains("引用函数对应的类实例未创建成功")) {
			log.error("调用规则【"
					+ recordEvent.getResourceMap().get("_ruleSetId")
					+ "——"
					+ recordEvent.getResourceMap().get("_ruleId")
					+ "】时存在全局函数在function.xml已定义但是创建实例异常，请检查本规则文本中全局函数对应的类是否存在，异常信息："
					+ e.getMessage());
		} else if (message.contains("Exception in formula!")) {
			log.error("调用规则【"
					+ recordEvent.getResourceMap().get("_ruleSetId")
					+ "——"
					+ recordEvent.getResourceMap().get("_ruleId")
					+ "】时存在异常情况，请检查本规则文本的定义情况,可能由前面的异常引起，异常信息："
					+ e.getMessage());
		} else if (message.contains("与类型")) {
			log.error("调用规则【"
					+ recordEvent.getResourceMap().get("_ruleSetId")
					+ "——"
					+ recordEvent.getResourceMap().get("_ruleId")
					+ "】时存在异常情况，请检查规则调用的输入参数值，可能输入参数赋值为空或者类型不匹配，异常信息："
					+ e.getMessage());
		} else { // 其他异常
			// Messages that match no known fragment are logged in full with a stack trace.
			log.error("异常信息：" + e);
			e.printStackTrace();
		}
	}

}

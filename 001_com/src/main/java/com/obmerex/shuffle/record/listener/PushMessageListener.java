/*
 * Turns rule-engine record events into timestamped text messages and offers them to the `message`
 * queue. recordEvent matches the event type case-insensitively against fixed names, and since the
 * names all differ, at most one branch fires per event. Exception events are sorted by exception
 * type, and formula-related ones go to executeFormulaException, which picks a hint by searching
 * the exception message. A rejected offer is not retried: that message is dropped and an error is
 * logged.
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
 * @Title: PushMessageListener
 * @Description:监听消息推送器<br>
 * <ul>
 *     <li>监听不同类型的事件，并以约定格式拼装消息，异常事件按异常类型区分后推送</li>
 *     <li>通过调用{@link DateUtils}获得当前时间，拼在消息前面推送到消息队列中</li>
 * </ul>
 */
public class PushMessageListener implements RecordListener{
	private static final Log log = LogFactory.getLog(PushMessageListener.class);
	/**
	 * @Title: recordEvent
	 * @Description:在监听到相应的事件时调用，将对应的消息推送到队列中，队列已满时记录错误日志。
	 * <ol>
	 *     <li>规则开始执行前和规则执行结束后，消息包含规则集与规则的名字以及本次规则调用的参数值</li>
	 *     <li>赋值表达式执行之前，消息包括赋值参数名以及赋值表达式</li>
	 *     <li>赋值表达式、条件表达式以及函数执行完毕之后，消息包含本次执行的返回结果</li>
	 *     <li>规则文本和条件表达式执行之前，消息包含规则文本以及参与计算的入参</li>
	 *     <li>规则引擎出现异常时，根据不同的异常类型，推送指定格式的异常信息</li>
	 *</ol>
	 * @see #executeFormulaException(Throwable, RecordEvent, String)
	 *
	 */
	@Override
	public void recordEvent(RecordEvent recordEvent){
		// Formatted once per event, so both messages that an exception event produces carry the
		// same timestamp.
		String time=DateUtils.formatSecFormat(new Date());
		if(recordEvent.getType().equalsIgnoreCase("beforeRuleInvoke")){
			// The rule set id, rule id and parameter values are read from the resource map under
			// the keys _ruleSetId, _ruleId and _valueMap, the same keys the rule-end and exception
			// branches use.
			if(!message.offer(time+"  "+"规则【"+recordEvent.getResourceMap().get("_ruleSetId")+"——"+recordEvent.getResourceMap().get("_ruleId")+"】开始执行！输入参数"+recordEvent.getResourceMap().get("_valueMap"))){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}
		if(recordEvent.getType().equalsIgnoreCase("afterRuleInvoke")){
			if(!message.offer(time+"  "+"规则【"+recordEvent.getResourceMap().get("_ruleSetId")+"——"+recordEvent.getResourceMap().get("_ruleId")+"】执行完毕！输出参数"+recordEvent.getResourceMap().get("_valueMap"))){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}
		if(recordEvent.getType().equalsIgnoreCase("afterFunctionInvoke")){
			if(!message.offer(time+"  "+"全局函数【"+recordEvent.getFormula()+"】入参【"+recordEvent.getVars()+"】调用后返回值"+recordEvent.getValue())){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}
		if(recordEvent.getType().equalsIgnoreCase("beforeFormulaInvoke")){
			if(!message.offer(time+"  "+"规则文本【"+recordEvent.getFormula()+"】执行前入参："+recordEvent.getResourceMap())){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}
		if(recordEvent.getType().equalsIgnoreCase("afterFormulaInvoke")){
			if(!message.offer(time+"  "+"规则文本【"+recordEvent.getFormula()+"】执行后参数："+recordEvent.getResourceMap())){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}
		if(recordEvent.getType().equalsIgnoreCase("beforeConditionInvoke")){
			if(!message.offer(time+"  "+"规则文本【"+recordEvent.getFormula()+"】执行前入参："+recordEvent.getResourceMap())){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}
		if(recordEvent.getType().equalsIgnoreCase("afterConditionInvoke")){

			if(!message.offer(time+"  "+"规则文本【"+recordEvent.getFormula()+"】执行后结果："+recordEvent.getValue())){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}
		String info="";
		if(recordEvent.getType().equalsIgnoreCase("beforeAssignmentInvoke")){
			// Renders the assignment as it would read in the rule text: an outParam x with formula
			// a+1 gives $x := a+1.
			info="规则参数【"+recordEvent.getOutParam()+"】的赋值表达式【$"+recordEvent.getOutParam()+" := "+recordEvent.getFormula()+"】";
			if(!message.offer(time+"  "+info)){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}else if(recordEvent.getType().equalsIgnoreCase("afterAssignmentInvoke")){
			if(!message.offer(time+"  "+"规则参数【"+recordEvent.getOutParam()+"】的赋值结果【"+recordEvent.getValue()+"】")){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}
		// Exactly one branch below handles the exception, chosen by the first instanceof test that
		// matches, so a subclass of an earlier-tested type takes that earlier branch.
		if(recordEvent.getType().equalsIgnoreCase("afterExceptionOccur")){
			Throwable e=recordEvent.getException();
			if(e instanceof NullPointerException){
				if(!message.offer(time+"  "+"空指针异常，详细信息："+e)){
					log.error("消息队列已满,无法再往队列中添加消息！");
				}
			}else if(e instanceof IllegalArgumentException){
				if(!message.offer(time+"  "+"参数非法，详细信息："+e)){
					log.error("消息队列已满,无法再往队列中添加消息！");
				}
			}else if(e instanceof ClassNotFoundException){
				if(!message.offer(time+"  "+"调用规则【"+recordEvent.getResourceMap().get("_ruleSetId")+"——"+recordEvent.getResourceMap().get("_ruleId")+"】异常，本规则对应的类不存在")){
					log.error("消息队列已满,无法再往队列中添加消息！");
				}
			}else if(e instanceof InvocationTargetException){
				// Reflection wraps the rule's own exception, and its cause goes to the formula
				// handler whatever its type. For example, a wrapped NullPointerException gets the
				// message-based hints, not the null-pointer branch above.
				Throwable temp=e.getCause();
				if(temp!=null){
					executeFormulaException(temp,recordEvent,time);
				}else{
					// With no cause there is nothing to classify, so this case only reaches the
					// log and the stack trace, not the queue.
					log.error("调用发生异常，异常信息："+e);
					e.printStackTrace();
				}
			}else if(e instanceof FormulaException){
				executeFormulaException(e,recordEvent,time);
			}else if(e instanceof SyntaxException){
				if(!message.offer(time+"  "+"异常信息属于规则语法问题，请检查规则定义文件【"+recordEvent.getResourceMap().get("_ruleSetId")+".rule】，异常信息："+e)){
					log.error("消息队列已满,无法再往队列中添加消息！");
				}
			}else if(e instanceof ComplieException){
				if(!message.offer(time+"  "+"异常信息属于规则文件编译问题，请检查规则定义文件【"+recordEvent.getResourceMap().get("_ruleSetId")+".rule】，异常信息："+e)){
					log.error("消息队列已满,无法再往队列中添加消息！");
				}
			}else{
				// Unrecognised exception types are logged only, but the queue still gets the
				// parameter snapshot below.
				log.error("监测到异常信息："+e);
				e.printStackTrace();
			}
			// Runs for every exception event, including those only logged above, so the queue sees
			// the parameter values at the time of failure unless the offer is rejected.
			if(!message.offer(time+"  "+"异常发生后参数信息："+recordEvent.getResourceMap().get("_valueMap"))){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}
	}
	/**
	 * 根据异常信息的内容区分公式异常的原因，推送对应的提示消息。
	 */
	private void executeFormulaException(Throwable e,RecordEvent recordEvent,String time){
		// exceptions without a message fall through to the generic branch
		String detail=e.getMessage()==null?"":e.getMessage();
		// Markers are tested in this order and the first one contained in the message wins, so a
		// message holding both the first and third markers gets the first branch's hint.
		if(detail.contains("引用参数未赋值")){
			if(!message.offer(time+"  "+"调用规则【"+recordEvent.getResourceMap().get("_ruleSetId")+"——"+recordEvent.getResourceMap().get("_ruleId")+"】时传入的参数存在未赋值情况，请检查本规则调用时传入的参数，异常信息："+e.getMessage())){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}else if(detail.contains("引用函数未定义")){
			if(!message.offer(time+"  "+"调用规则【"+recordEvent.getResourceMap().get("_ruleSetId")+"——"+recordEvent.getResourceMap().get("_ruleId")+"】时存在全局函数未定义情况，请检查本规则文本中全局函数调用部分以及该全局函数是否已在function.xml中定义，异常信息："+e.getMessage())){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}else if(detail.contains("Exception in formula!")){
			if(!message.offer(time+"  "+"调用规则【"+recordEvent.getResourceMap().get("_ruleSetId")+"——"+recordEvent.getResourceMap().get("_ruleId")+"】时存在异常情况，请检查本规则文本的定义情况，可能由前面的异常引起，异常信息："+e.getMessage())){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}else if(detail.contains("与类型")){
			if(!message.offer(time+"  "+"调用规则【"+recordEvent.getResourceMap().get("_ruleSetId")+"——"+recordEvent.getResourceMap().get("_ruleId")+"】时存在异常情况，请检查规则调用的输入参数值，可能输入参数赋值为空或者类型不匹配，异常信息："+e.getMessage())){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
		}else{
			// The queued text uses e itself, that is its toString (class name plus message),
			// rather than getMessage alone as the branches above do.
			if(!message.offer(time+"  "+"异常信息："+e)){
				log.error("消息队列已满,无法再往队列中添加消息！");
			}
			e.printStackTrace();
		}
	}
}

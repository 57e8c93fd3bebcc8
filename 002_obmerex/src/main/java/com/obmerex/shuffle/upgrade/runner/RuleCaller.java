/*
 * Runs one rule of a rule set by reflection. The set comes from "_ruleSetId" in the resource map,
 * its class is loaded through the rule base class loader, and a static method named after the rule
 * id that takes three Map arguments is invoked. "_ruleId" holds the called rule while it runs and
 * is restored afterwards, so FormulaDefiner reads this rule's constants and nested calls return to
 * the caller's id.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.RuleException;
import com.obmerex.shuffle.exception.RuleSetException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.trace.TraceUtils;
import com.obmerex.shuffle.trace.recd.FormatRunRecd;
import com.obmerex.shuffle.trace.recd.RecdLogger;
import com.obmerex.shuffle.upgrade.common.complier.support.ClassUtils;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class RuleCaller {

	public static void call(String ruleId, Map<String,Object> valueMap,Map<String, RulesParameter> paramMap, Map<Object, Object> resourceMap) throws ShuffleException
	{
		String ruleSetId = (String) resourceMap.get("_ruleSetId");
		RecdLogger.getInstance().recd(new FormatRunRecd("开始调用规则{}:{}", ruleSetId,ruleId));
		RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId.toUpperCase());
		String className = ruleSet.classname;
		Method  method = null;
		try
		{
			// A load or lookup failure raises SF20005 with the set id and class name; a method
			// that is not found raises SF20002.
			Class<?> clzz = RuleBase.getInstance().getClassLoader().loadClass(className);
			method = ClassUtils.searchMethod(clzz, ruleId, new Class[]{Map.class,Map.class,Map.class});
		}
		catch (Throwable e)
		{
			RuleSetException ne = new RuleSetException("SF20005", e);
			ne.setRuleSetId(ruleSetId);
			ne.setClassName(className);
			throw ne;
		}
		if (method == null)
		{
			RuleException e = new RuleException("SF20002");
			e.setRuleSetId(ruleSetId);
			e.setRuleId(ruleId);
			throw e;
		}
		
		// Saved so the finally block can restore the caller's id, even when the rule throws.
		String _ruleId = (String) resourceMap.get("_ruleId");
		try
		{
			TraceUtils.trace(ruleSetId,ruleId,valueMap);
			resourceMap.put("_ruleId", ruleId);	
			// The null target requires a static method. Its arguments are ordered paramMap,
			// resourceMap, valueMap, which differs from this method's own parameter order.
			method.invoke(null, paramMap,resourceMap,valueMap);
			RecdLogger.getInstance().recd(new FormatRunRecd("调用规则{}:{}结束", ruleSetId,ruleId));
		}
		//规则可能抛出异常，并不是这里的问题
		catch (InvocationTargetException e)
		{
			// A ShuffleException thrown by the rule is rethrown unchanged; any other cause becomes
			// SF20010 with the set and rule ids.
			Throwable ne = e.getTargetException();
			if(ne instanceof ShuffleException)
			{
				throw (ShuffleException)ne;
			}
			else
			{
				RuleException nne = new RuleException("SF20010");
				nne.setRuleSetId(ruleSetId);
				nne.setRuleId(ruleId);
				throw nne;
			}
		}
		catch (Throwable e)
		{
			RuleException nne = new RuleException("SF20010");
			nne.setRuleSetId(ruleSetId);
			nne.setRuleId(ruleId);
			throw nne;
		}
		finally
		{
			resourceMap.put("_ruleId", _ruleId);
		}
	}
}

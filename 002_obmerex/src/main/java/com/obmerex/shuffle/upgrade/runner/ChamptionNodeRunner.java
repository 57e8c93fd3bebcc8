/*
 * Runs a champion-strategy node. It looks up the node's flow context, resolves its strategy id to
 * a strategy class loaded through RuleBase's class loader, and asks that strategy which rule
 * method to run. The named method is found on the rule set's class and invoked statically with the
 * three maps. Each failed step throws ChamptionNodeException with its own code and the three ids,
 * and resourceMap's "_ruleId" entry names the chosen rule only during the call.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.ChamptionNodeException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.chamption.ChamptionManager;
import com.obmerex.shuffle.rule.chamption.RuleFlowContext;
import com.obmerex.shuffle.rule.chamption.interfaces.OpStrategy;
import com.obmerex.shuffle.rule.chamption.util.ChamptionStrategy;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ChamptionNodeRunner {
	
	public static void exec(String ruleSetId , String ruleId , String nodeId , Map<String , Object> valueMap ,
			Map<String , RulesParameter> paramMap , Map<Object , Object> resourceMap) throws ShuffleException{
		RuleFlowContext ruleFlowContext = ChamptionManager.getInstance().getRuleContext(ruleSetId, ruleId, nodeId);
		String strategyId = ruleFlowContext.getStrategy();
		if (strategyId == null){
			ChamptionNodeException ne = new ChamptionNodeException();
			ne.setErrorCode("SF30200");
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}
		ChamptionStrategy strategy = ChamptionManager.getInstance().getStrategy(strategyId);
		if (strategy == null){
			ChamptionNodeException ne = new ChamptionNodeException();
			ne.setErrorCode("SF30201");
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}
		String className = strategy.getClassName();
		OpStrategy opStrategy = null;
		String ruleToDeal = null;
		try{
			// Needs a public no-argument constructor; a missing class, a failed construction or a
			// class that is not an OpStrategy all become SF30202.
			opStrategy = (OpStrategy)RuleBase.getInstance().getClassLoader().loadClass(className).newInstance();
		}catch(Exception e){
			ChamptionNodeException ne = new ChamptionNodeException("SF30202" , e);
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}
		try{
			ruleToDeal = opStrategy.getDecsRule(ruleFlowContext);
		}catch(Exception e){
			ChamptionNodeException ne = new ChamptionNodeException("SF30203" , e);
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}
		// A null or blank rule name is rejected before any lookup.
		if (ruleToDeal == null || "".equals(ruleToDeal.trim())){
			ChamptionNodeException ne = new ChamptionNodeException("SF30204");
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}
		// The previous value is kept so that every exit after the next line can put it back.
		String _ruleId = (String)resourceMap.get("_ruleId");
		resourceMap.put("_ruleId", ruleToDeal);
		Method method = null;
		try{
			String ruleClass = RuleBase.getInstance().getRuleSet(ruleSetId).classname;
			Class<?> rule = RuleBase.getInstance().getClassLoader().loadClass(ruleClass);
			// The method must be public with exactly three Map parameters; any lookup failure,
			// including an unknown rule set, leaves it null.
			method = rule.getMethod(ruleToDeal,Map.class,Map.class,Map.class);
		}catch(Throwable e){
			// method stays null and is reported below
		}
		if (method == null){
			ChamptionNodeException ne = new ChamptionNodeException("SF30205");
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			ne.setContent("冠军策略所返回规则" + ruleToDeal + "不存在");
			// Restores "_ruleId" here because this exit lies outside the finally below.
			resourceMap.put("_ruleId", _ruleId);
			throw ne;
		}
		try{
			// The target is null, so the method must be static; the argument order differs from
			// exec's, with valueMap last.
			method.invoke(null,paramMap,resourceMap,valueMap);
		}catch(Throwable e){
			ChamptionNodeException ne = new ChamptionNodeException("SF30206",
					e instanceof InvocationTargetException ? e.getCause() : e);
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}finally{
			resourceMap.put("_ruleId", _ruleId);
		}
	}
}

/*
 * Runs one node of a rule flow by letting a configured strategy choose which rule method to call.
 * exec looks up the node's RuleFlowContext and reads its strategy id. It resolves that id to a
 * strategy class, instantiates the class through the RuleBase class loader and asks it for a rule
 * name. It then invokes the public method of that name on the rule set's class. Each failing step
 * throws ChamptionNodeException with its own code, SF30200 to SF30206, tagged with the rule set,
 * rule and node ids. While the chosen rule runs, resourceMap's "_ruleId" entry holds the chosen
 * rule name, and it is put back afterwards.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.ChamptionNodeException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.chamption.ChamptionManager;
import com.obmerex.shuffle.rule.chamption.RuleFlowContext;
import com.obmerex.shuffle.rule.chamption.interfaces.OpStrategy;
import com.obmerex.shuffle.rule.chamption.util.ChamptionStrategy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ChamptionNodeRunner {
	public static void exec(String ruleSetId,String ruleId,String nodeId,Map<Object, Object> valueMap,Map<Object, Object> paramMap,Map<Object, Object> resourceMap) throws ShuffleException{
		RuleFlowContext ruleFlowContext=ChamptionManager.getInstance().getRuleContext(ruleSetId,ruleId,nodeId);
		
		
		String strategyId=ruleFlowContext.getStrategy();
		if(strategyId==null){
			ChamptionNodeException e=new ChamptionNodeException();
			e.setErrorCode("SF30200");
			e.setNodeId(nodeId);
			e.setRuleId(ruleId);
			e.setRuleSetId(ruleSetId);
			throw e;
		}
	
		ChamptionStrategy strategy=ChamptionManager.getInstance().getStrategy(strategyId);
		if(strategy==null){
			ChamptionNodeException e=new ChamptionNodeException();
			e.setErrorCode("SF30201");
			e.setNodeId(nodeId);
			e.setRuleId(ruleId);
			e.setRuleSetId(ruleSetId);
			throw e;
		}
	
		String className=strategy.getClassName();

		
		OpStrategy opStrategy=null;
		try {
			opStrategy=(OpStrategy)RuleBase.getInstance().getClassLoader().loadClass(className).newInstance();
		} catch (Exception e) {
			ChamptionNodeException ne=new ChamptionNodeException("SF30202",e);
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}
		
		String ruleToDeal=null;
		try {
			ruleToDeal=opStrategy.getDecsRule(ruleFlowContext);
		} catch (Exception e) {
			ChamptionNodeException ne=new ChamptionNodeException("SF30203",e);
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}
	
		// A blank name counts as no choice, so a whitespace-only result fails with SF30204 before
		// resourceMap is touched.
		if(ruleToDeal==null || "".equals(ruleToDeal.trim())){
			ChamptionNodeException ne=new ChamptionNodeException("SF30204");
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}
		
		// The swap comes after every check that throws without restoring, so those earlier
		// failures leave "_ruleId" as it was; the saved value is null if the key was absent.
		String _ruleId=(String)resourceMap.get("_ruleId");//备份ruleId
		
		resourceMap.put("_ruleId", ruleToDeal);
		
		Method method=null;
		try {
			String ruleClass=RuleBase.getInstance().getRuleSet(ruleSetId).classname;
			Class<?> rule = RuleBase.getInstance().getClassLoader().loadClass(ruleClass); 
			// Any lookup failure, including an unknown rule set or class, is swallowed here and
			// reported as SF30205 below.
			method = rule.getMethod(ruleToDeal,Map.class,Map.class,Map.class);
		} catch (Throwable e) {
		}
		
		if(method==null){
			ChamptionNodeException ne=new ChamptionNodeException("SF30205");
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			ne.setContent("冠军策略所返回规则"+ruleToDeal+"不存在");
			resourceMap.put("_ruleId", _ruleId);//恢复原ruleId
			throw ne;
		}
		
		try {
			// The target is null, so the rule method must be static. Arguments go in the order
			// paramMap, resourceMap, valueMap, which differs from exec's parameter order. An
			// InvocationTargetException is unwrapped, so the rule's own error becomes the cause.
			method.invoke(null, paramMap, resourceMap, valueMap);
		} catch (Throwable e) {
			ChamptionNodeException ne=new ChamptionNodeException("SF30206",
					e instanceof InvocationTargetException ? e.getCause() : e);
			ne.setNodeId(nodeId);
			ne.setRuleId(ruleId);
			ne.setRuleSetId(ruleSetId);
			throw ne;
		}finally{
			resourceMap.put("_ruleId", _ruleId);//恢复原ruleId
		}
	}
}

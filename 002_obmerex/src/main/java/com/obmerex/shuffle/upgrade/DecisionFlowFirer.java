/*
 * Runs a loaded decision flow by id. fire looks the flow up, gathers its parameter definitions and
 * maps caller names onto real names unless the call is internal. It then puts the flow id,
 * parameters, values and a new exception handler into a resource map for the nodes. After
 * execution it post-processes the values into the output map and carries over any collected error
 * message. An unknown id or a failing run ends in a DecisionFlowException or the original
 * ShuffleException.
 */
package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.exception.DecisionFlowException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandlerFactory;
import com.obmerex.shuffle.upgrade.decisionflow.DecisionFlowManager;
import com.obmerex.shuffle.upgrade.decisionflow.basic.DecisionFlowNode;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 决策流执行器。用户可以通过 DecisionFlowFirer 执行指定的决策流。
 * 
 * 
 */
public class DecisionFlowFirer {
	
	private static final Logger logger=LoggerFactory.getLogger(DecisionFlowFirer.class);
	
	/**
	 * 执行决策流。
	 * 
	 * @param flowId 决策流ID
	 * @param inputMap 输入参数
	 * @param options 执行选项
	 * @return 输出参数
	 * @throws ShuffleException
	 */
	public static Map<String, Object> fire(String flowId, Map<String,Object> inputMap, FirerOptions options) throws ShuffleException {
		DecisionFlowManager manager = DecisionFlowManager.getInstance();
		DecisionFlowNode node = manager.getDecisionFlow(flowId);
		
		if(node != null){
			logger.info("开始执行决策流{}", flowId);
			
			Map<Object,Object> resourceMap = new HashMap<Object, Object>();
			Map<String,RulesParameter> paramMap = new HashMap<String, RulesParameter>();
			node.getParamters(paramMap);
			// For internal calls valueMap stays the caller's own map object, so anything written
			// into it during the run is visible to the caller.
			Map<String, Object> valueMap = inputMap;
			
			if(!options.isInternalCall()){
				Map<String, String> aliasMap = toParamAliasMap(paramMap);
				valueMap = RuleFirer.paramAliasMapping(aliasMap, inputMap);
			}
			
			resourceMap.put(ContextConstants.KEY_FLOWID, flowId);
			resourceMap.put(ContextConstants.KEY_PARAMMAP, paramMap);
			resourceMap.put(ContextConstants.KEY_VALUEMAP, valueMap);
			// 各节点出错时交给异常处理器
			ShuffleExceptionHandler handler = ShuffleExceptionHandlerFactory.getInstance().getNewExceptionHandler();
			resourceMap.put(ContextConstants.ERROR_HANDLER, handler);
					
			try {
				node.execute(paramMap, resourceMap, valueMap);
				// 非调试模式下收集的异常放入"异常信息"
				handler.destroy(valueMap);
			} catch (ShuffleException e) {
				logger.error("执行决策流{}失败", flowId, e);
				throw e;
			} catch (Exception e) {
				DecisionFlowException ne = new DecisionFlowException("SF30106", "决策流调用失败-未知异常", e);
				ne.setFlowId(flowId);
				throw ne;
			}
			
			Map<String, Object> outputMap = RuleFirer.postProcess(paramMap, valueMap, options);
			if (valueMap.containsKey(ContextConstants.ERROR_MESSAGE))
				outputMap.put(ContextConstants.ERROR_MESSAGE, valueMap.get(ContextConstants.ERROR_MESSAGE));
			return outputMap;
		}else{
			DecisionFlowException e = new DecisionFlowException("SF30100");
			e.setFlowId(flowId);
			throw e;
		}
	}

	/**
	 * Builds an alias-to-real-name map from the parameter definitions, e.g. a parameter with alias
	 * age and name custAge gives age -> custAge; for duplicate aliases, whichever comes last in
	 * iteration wins.
	 */
	private static Map<String,String> toParamAliasMap(Map<String, RulesParameter> paramAliasMap)
	{
		Map<String,String> result = new HashMap<String, String>(paramAliasMap.size());
		Iterator<RulesParameter> it = paramAliasMap.values().iterator();
		
		RulesParameter p = null;
		
		while(it.hasNext())
		{
			p = it.next();
			result.put(p.alias, p.name);
		}
		
		return result;
	}
	
}

/*
 * Carries the data of one champion/challenger run: rule set, rule and node ids, the chosen
 * strategy, the champion rule id, the challenger rule ids and a config map. All of these are kept
 * in one untyped map under fixed lowercase keys. Typed getters and setters read and write those
 * keys, while setNamed and getNamed reach any other key.
 */
package com.obmerex.shuffle.rule.chamption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 冠军挑战者相关执行过程中的上下文（执行流）
 *         
 */
public class RuleFlowContext {

	private Map datapool = new HashMap();

	public RuleFlowContext() {

	}

	public RuleFlowContext(String ruleSetId, String ruleId, String nodeId) {
		datapool.put("rulesetid", ruleSetId);
		datapool.put("ruleid", ruleId);
		datapool.put("nodeid", nodeId);
	}

	public String getNamed(String id) {
		// The cast means a stored value that is not a String, such as the challenger list, throws
		// ClassCastException here.
		return (String) datapool.get(id);
	}

	public void setNamed(String id, Object value) {
		datapool.put(id, value);
	}

	/**
	 * @return Returns the ruleSetId.
	 */
	public String getRuleSetId() {
		return (String) datapool.get("rulesetid");
	}

	/**
	 * @return Returns the ruleId.
	 */
	public String getRuleId() {
		return (String) datapool.get("ruleid");
	}

	public String getNodeId() {
		return (String) datapool.get("nodeid");
	}

	/**
	 * @param ruleSetId
	 *            The ruleSetId to set.
	 */
	public void setRuleSetId(String ruleSetId) {
		datapool.put("rulesetid", ruleSetId);
	}

	/**
	 * @param ruleId
	 *            The ruleId to set.
	 */
	public void setRuleId(String ruleId) {
		datapool.put("ruleid", ruleId);
	}

	public void setNodeId(String nodeId) {
		datapool.put("nodeid", nodeId);
	}

	public void setStrategy(String strategy) {
		datapool.put("strategy", strategy);
	}

	public String getStrategy() {
		return (String) datapool.get("strategy");
	}

	public void setChamptionId(String id) {
		datapool.put("champtionid", id);
	}

	public String getChamptionId() {
		return (String) datapool.get("champtionid");
	}

	public void setChallengerList(List list) {
		datapool.put("challengers", list);
	}

	/**
	 * Needs a list already set by setChallengerList, which this changes in place, as
	 * removeChallenger does too.
	 */
	public void addChallenger(String ruleId) {
		((List) datapool.get("challengers")).add(ruleId);
	}

	public void removeChallenger(String ruleId) {
		((List) datapool.get("challengers")).remove(ruleId);
	}

	public List getChallengerList() {
		return (List) datapool.get("challengers");
	}

	public void setConfig(Map<String, Object> configMap) {
		datapool.put("config", configMap);
	}

	public Map getConfig() {
		return ((Map) datapool.get("config"));
	}
}

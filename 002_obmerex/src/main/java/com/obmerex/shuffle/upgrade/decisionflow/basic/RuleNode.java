/*
 * Flow node that fires one rule of a rule set through RuleFirer as an internal call, passing along
 * only inputMap. The rule set id is upper-cased on every path that sets it, so lookups here and in
 * RuleBase use that form. A firing failure is wrapped with code SF30103, the set and rule ids and
 * the flow id read from resourceMap under "_flowId", then given to the handler stored in
 * resourceMap.
 */
package com.obmerex.shuffle.upgrade.decisionflow.basic;

import com.obmerex.shuffle.exception.decisionflow.RuleNodeException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.FirerOptions;
import com.obmerex.shuffle.upgrade.RuleFirer;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.Map;

public class RuleNode extends Node {

    private static final long serialVersionUID = 1L;

    private String ruleSetId;
    private String ruleId;
    private String sysid;

    public RuleNode() {
    }

    public RuleNode(String ruleSetId, String ruleId, String sysid) {
        // A null ruleSetId throws NullPointerException here, and the same holds for the setter.
        this.ruleSetId = ruleSetId.toUpperCase();
        this.ruleId = ruleId;
        this.sysid = sysid;
    }

    @Override
    public void execute(Map<String, RulesParameter> paramMap,
            Map<Object, Object> resourceMap,
            Map<String, Object> inputMap) throws Exception {
        try {
            RuleFirer.fire(ruleSetId, ruleId, inputMap, FirerOptions.INTERNAL_CALL);
        } catch (Exception e) {
            RuleNodeException ne = new RuleNodeException("SF30103");
            ne.setRuleId(ruleId);
            ne.setRuleSetId(ruleSetId);
            ne.setFlowId((String) resourceMap.get("_flowId"));
            ne.setContent("执行规则节点" + ruleSetId + ":" + ruleId + "时出错");
            ne.setTarget(e);
            ShuffleExceptionHandler handler = (ShuffleExceptionHandler) resourceMap.get("异常处理器");
            handler.handleException(ne);
        }
    }

    @Override
    public void getParamters(Map<String, RulesParameter> list) {
        // Parameters come from the whole rule set, not the single rule; an unknown set adds
        // nothing, and duplicate names overwrite entries already in list.
        RuleSet rs = RuleBase.getInstance().getRuleSet(ruleSetId);
        if (rs != null)
            list.putAll(rs.paramMap);
    }

    @Override
    public Node copy() {
        // ruleSetId is already upper-case, so passing it through the constructor again leaves it
        // unchanged.
        RuleNode node = new RuleNode(ruleSetId, ruleId, sysid);
        return node;
    }

    public String getRuleSetId() {
        return ruleSetId;
    }

    public void setRuleSetId(String ruleSetId) {
        this.ruleSetId = ruleSetId.toUpperCase();
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public String getSysid() {
        return sysid;
    }

}

/*
 * Records which rule of a rule set ran by appending a RuleInfo snapshot of that rule to the trace
 * list that InlayUtils returns for the caller's parameter map. Tracing is switched on or off once,
 * when the class loads, from PropertiesLoader; when it is off, trace does nothing.
 */
package com.obmerex.shuffle.trace;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.inlay.InlayUtils;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;

import java.util.List;
import java.util.Map;

public class TraceUtils {

    // 是否可以运检跟踪
    private static boolean traceable = false;

    static {
        traceable = PropertiesLoader.getInstance().isTraceable();
    }

    private TraceUtils() {
    }

    /**
     * 记录RunTrace信息
     *
     * @param ruleSetId 规则集ID
     * @param ruleId    规则项ID
     * @param paramMap  上下文参数Map
     */
    @SuppressWarnings("unchecked")
    public static void trace(String ruleSetId, String ruleId, Map<String, Object> paramMap) {
        if (traceable) {
            // The lookup key is the upper-cased id, while RuleInfo keeps the id as it was passed
            // in; ruleSetId must be non-null whenever tracing is on.
            RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId.toUpperCase());
            if (ruleSet != null) {
                RuleInfo ruleInfo = rule2RuleInfo(ruleSetId, ruleSet.getRule(ruleId));
                // An unknown rule id yields a null RuleInfo, so nothing is appended.
                if (ruleInfo != null) {
                    List<RuleInfo> list = InlayUtils.getRuleTraceInfo(paramMap);
                    list.add(ruleInfo);
                }
            }
        }
    }

    private static RuleInfo rule2RuleInfo(String ruleSetId, Rule rule) {
        if (rule != null) {
            RuleInfo ruleInfo = new RuleInfo();
            ruleInfo.setRuleSetId(ruleSetId);
            ruleInfo.setId(rule.id);
            ruleInfo.setName(rule.name);
            ruleInfo.setDesc(rule.desc);
            ruleInfo.setLevels(rule.levels);
            ruleInfo.setType(rule.type);
            ruleInfo.setAppsign(rule.appsign);
            ruleInfo.setRunStatus(rule.runStatus);
            ruleInfo.setRuletype(rule.ruletype);
            ruleInfo.setVersion(rule.version);
            return ruleInfo;
        }
        return null;
    }


}

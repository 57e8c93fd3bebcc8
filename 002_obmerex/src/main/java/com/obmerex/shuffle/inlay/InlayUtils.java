/*
 * Looks up, and creates on first use, the rule-call trace list kept in an execution context map.
 */
package com.obmerex.shuffle.inlay;

import com.obmerex.shuffle.trace.RuleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InlayUtils {

    private InlayUtils() {
    }

    /**
     * 获取执行规则上下文调用链信息
     *
     * @param paramMap 执行规则上下文参数
     * @return 调用链信息
     */
    public static List<RuleInfo> getRuleTraceInfo(Map<String, Object> paramMap) {
        List<RuleInfo> list = (List<RuleInfo>) paramMap.get(InlayConstants.KEY_RULE_CALL_TRACE);
        // The new list is put back into paramMap, so later calls with the same map return and
        // append to one shared list.
        if (list == null) {
            list = new ArrayList<RuleInfo>();
            paramMap.put(InlayConstants.KEY_RULE_CALL_TRACE, list);
        }
        return list;
    }
}

/*
 * Holds the context-map key under which the rule-call trace list is stored.
 */
package com.obmerex.shuffle.inlay;

public class InlayConstants {

    /**
     * 记录当前执行规则调用链信息的key
     */
    public static final String KEY_RULE_CALL_TRACE = "_ruleCallTrace_";

    private InlayConstants() {
    }
}

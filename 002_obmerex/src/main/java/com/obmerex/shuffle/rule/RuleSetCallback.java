/*
 * Callback taking one rule set per call; doWidthRuleSet invokes it for each stored set.
 */
package com.obmerex.shuffle.rule;

public interface RuleSetCallback {
    public void callback(RuleSet rs);
}

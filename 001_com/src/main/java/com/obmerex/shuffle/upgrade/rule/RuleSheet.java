/*
 * Decision-sheet rule whose compilation is handed entirely to PseudoCodeComplier.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.complier.PseudoCodeComplier;

public class RuleSheet extends Rule {
    private static final long serialVersionUID = 1L;

    /**
     * @Fields out_result :表输出结果变量名
     */
    public String out_result = "OUT_决策结果";

    public RuleSheet(String ruleId) {
        super(ruleId);
    }

    public RuleSheet(String id, RuleSet ruleSet) {
        super(id, ruleSet);
    }

    /**
     * Compiles the rule passed in, which need not be this object, and returns the complier's
     * output unchanged.
     */
    public StringBuffer parseRuleSheet(Rule rule) throws ComplieException {
        PseudoCodeComplier codeComplier = new PseudoCodeComplier();
        StringBuffer javaBuffer = codeComplier.parsePseudoCode(rule);
        return javaBuffer;
    }
}

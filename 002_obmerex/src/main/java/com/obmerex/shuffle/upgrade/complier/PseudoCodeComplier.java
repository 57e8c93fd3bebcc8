/*
 * Turns pseudo code into Java method text. The rule overload builds a whole static method through
 * SyntaxAnalyser and TargetCodeBuilder. The string overload wraps a script in an always-true IF
 * and returns only its translated statements.
 */
package com.obmerex.shuffle.upgrade.complier;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;
import com.obmerex.shuffle.util.StringUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pseudo Code Complier
 *
 */
public class PseudoCodeComplier {
    private static final Log log = LogFactory.getLog(PseudoCodeComplier.class);

    /***
     * 解析伪代码
     */
    public StringBuilder parsePseudoCode(Rule rule) throws ComplieException {
        // With no consequence and no extension script, parsing is skipped and a stub method named
        // after rule.id that returns true is emitted.
        if (StringUtils.isBlank(rule.consequence) && StringUtils.isBlank(rule.extScript)) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("public static boolean " + rule.id + "(Map<String,RulesParameter> paramMap, Map<Object,Object> resourceMap, Map<String,Object> valueMap) throws Exception{");
            buffer.append("return true;");
            buffer.append("}");
            return buffer;
        } else {
            StringBuilder buffer = new StringBuilder();
            SyntaxUnit rootUnit = null;
            SyntaxAnalyser analyser = new SyntaxAnalyser();
            // Only the consequence is parsed here; TargetCodeBuilder handles extScript itself.
            rootUnit = analyser.parseSrcCode(rule.consequence);
            TargetCodeBuilder builder = new TargetCodeBuilder();
            buffer.append(builder
                    .translateSyntaxUnit(rule, rootUnit));

            return buffer;
        }
    }

    public StringBuilder parsePseudoCode(String srcCode) throws ComplieException {
        // Empty input is only logged; the code still wraps and parses it.
        if (srcCode == null || srcCode.length() == 0) {
            log.error("【Complie Error】:no source code!");
        }
        // 在首尾加上强制逻辑行
        srcCode = "如果\n1=1\n那么{\n" + srcCode + "\n}";

        SyntaxUnit rootUnit = null;
        // Syntax errors are logged and yield empty text, while a ComplieException from translate
        // is passed on to the caller.
        try {
            SyntaxAnalyser analyser = new SyntaxAnalyser();
            rootUnit = analyser.parseSrcCode(srcCode);
            return rootUnit.translate();
        } catch (com.obmerex.shuffle.exception.SyntaxException e) {
            log.error("【Complie Error】:" + srcCode);
            return new StringBuilder();
        }
    }


}

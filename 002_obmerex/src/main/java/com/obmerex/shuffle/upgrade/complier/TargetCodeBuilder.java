/*
 * Assembles Java source for one rule from its settings and its parsed syntax tree. Both overloads
 * emit a static boolean method named after rule.id with parameters p, r and v. The method holds,
 * in order, the extension guards, the translated extension script, the rule body from
 * rootUnit.translate and a closing return false. The three-argument form wraps this method in its
 * own Serializable class. The two-argument form emits the method alone, adds an early stop when
 * runStatus is 2, and tags translate failures with the rule id.
 */
package com.obmerex.shuffle.upgrade.complier;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;

public class TargetCodeBuilder {
    /**
     * Platform line separator placed between emitted lines; it only shapes the layout of the
     * generated source.
     */
    public static final String newline = System.getProperty("line.separator");

    /**
     * Builds a full class source in package com.obmerex.shuffle: a class named ruleSetId with one
     * static method named after the rule id, so both ids must be valid Java identifiers.
     */
    public StringBuilder translateSyntaxUnit(String ruleSetId, Rule rule,
                                             SyntaxUnit rootUnit) throws ComplieException {
        StringBuilder javaBuffer = new StringBuilder();
        javaBuffer.append("package com.obmerex.shuffle;");
        javaBuffer.append(newline);
        javaBuffer.append("import java.io.Serializable;");
        javaBuffer.append(newline);
        javaBuffer.append("public class " + ruleSetId + " implements Serializable{");
        javaBuffer.append(newline);
        javaBuffer
                .append("public static boolean "
                        + rule.id
                        + "(java.util.Map p, java.util.Map r, java.util.Map v) throws Exception{");
        javaBuffer.append(newline);
        // Declared before any emitted statement, so generated code later in the method can use bn
        // and _ruleId_.
        javaBuffer.append("boolean bn=false;");
        javaBuffer.append(newline);
        javaBuffer.append("String _ruleId_;");
        if (rule.extClassName != null && rule.extClassName.length() > 0) {
            // Each semicolon-separated name becomes a guard: "A;B" emits two, with A checked
            // first. A null from invokeExt makes the method return false before the rule body
            // runs.
            String exts[] = rule.extClassName.split(";");
            for (int k = 0; k < exts.length; k++) {
                javaBuffer
                        .append("if(com.obmerex.shuffle.upgrade.ext.ShuffleExtFactory.getInstance().invokeExt(\""
                                + exts[k]
                                + "\",p, r, v)==null)return false;");
                javaBuffer.append(newline);
            }
        }
        if (rule.extScript != null && rule.extScript.trim().length() > 0) {
            // The script goes through the string overload of parsePseudoCode, which returns empty
            // text on a syntax error, so a bad script adds nothing.
            javaBuffer.append(new PseudoCodeComplier()
                    .parsePseudoCode(rule.extScript));
            javaBuffer.append(newline);
        }
        StringBuilder unitBuffer = rootUnit.translate();

        javaBuffer.append(unitBuffer);

        javaBuffer.append(newline);
        // Reached only when the emitted body has not returned earlier.
        javaBuffer.append("return false;");

        javaBuffer.append(newline);
        javaBuffer.append("}");

        javaBuffer.append(newline);
        javaBuffer.append("}");

        javaBuffer.append(newline);
        return javaBuffer;
    }


    public StringBuilder translateSyntaxUnit(
            Rule rule, SyntaxUnit rootUnit) throws ComplieException {
        StringBuilder javaBuffer = new StringBuilder();
        // Map and RulesParameter are written unqualified here, so the source this method is placed
        // into must import them.
        javaBuffer
                .append("public static boolean "
                        + rule.id
                        + "(Map<String,RulesParameter> p, Map<Object,Object> r, Map<String,Object> v) throws Exception{");
        javaBuffer.append(newline);
        javaBuffer.append("boolean bn=false;");
        javaBuffer.append(newline);
        javaBuffer.append("String _ruleId_;");

        javaBuffer.append(newline);

        // 规则处于停用状态
        if (rule.runStatus == 2) {
            // The if(true) wrapper keeps the statements emitted after this early return reachable,
            // so javac does not reject them as unreachable.
            javaBuffer.append("if(true){");
            javaBuffer.append(newline);
            javaBuffer.append("System.out.println(\"规则["
                    + rule.id
                    + "]处于停用状态，无法调用!\");");
            javaBuffer.append(newline);
            javaBuffer.append("return false;");
            javaBuffer.append(newline);
            javaBuffer.append("}");
            javaBuffer.append(newline);
        }

        if (rule.extClassName != null && rule.extClassName.length() > 0) {
            String exts[] = rule.extClassName.split(";");
            for (int k = 0; k < exts.length; k++) {
                javaBuffer
                        .append("if(com.obmerex.shuffle.upgrade.ext.ShuffleExtFactory.getInstance().invokeExt(\""
                                + exts[k]
                                + "\",p, r, v)==null)return false;");
                javaBuffer.append(newline);
            }
        }
        if (rule.extScript != null && rule.extScript.trim().length() > 0) {
            javaBuffer.append(new PseudoCodeComplier()
                    .parsePseudoCode(rule.extScript));
            javaBuffer.append(newline);
        }
        StringBuilder unitBuffer = null;
        try {
            unitBuffer = rootUnit.translate();
        } catch (ComplieException e) {
            // The rule id is attached before rethrowing, so the caller can tell which rule failed
            // to translate.
            e.setRuleId(rule.id);
            throw e;
        }

        javaBuffer.append(unitBuffer);

        javaBuffer.append(newline);
        javaBuffer.append("return false;");

        javaBuffer.append(newline);
        javaBuffer.append("}");

        // Only the method brace is closed here, unlike the three-argument form, which also closes
        // its class.
        javaBuffer.append(newline);
        return javaBuffer;
    }
}

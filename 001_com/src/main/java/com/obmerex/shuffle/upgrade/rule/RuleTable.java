/*
 * Compiles a scoring-table rule into the source text of one static Java method over the parameter,
 * resource and value maps. It applies the same disabled check, extension checks and extension
 * script as a rule flow, then inserts the rule's consequence text verbatim.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.complier.PseudoCodeComplier;

public class RuleTable extends Rule {
    private static final long serialVersionUID = 1L;

    /**
     * @Fields out_score : 表输出结果变量名
     */
    public String out_score = "OUT_得分";

    public RuleTable(String id, RuleSet ruleSet) {
        super(id, ruleSet);
        this.ruleSet = ruleSet;
    }

    public RuleTable(String id) {
        super(id);
    }

    /**
     * The consequence forms the whole body after the guards, and no return false is added. The
     * consequence must therefore make every path return for the emitted method to compile. No line
     * separator follows the closing brace.
     */
    public StringBuffer parseRuleTable() throws ComplieException {
        StringBuffer javaBuffer = new StringBuffer();
        //添加方法声明
        javaBuffer.append("public static boolean " + id
                + "(java.util.Map paramMap, java.util.Map resourceMap, java.util.Map valueMap) throws Exception{");
        javaBuffer.append(newline);
        //如果规则处于停用状态
        if (this.runStatus == 2) {
            // if(true) keeps the following generated statements reachable, which a bare return
            // would not.
            javaBuffer.append("if(true){");
            javaBuffer.append(newline);
            javaBuffer.append("System.out.println(\"规则[" + id + "]处于停用状态，无法调用!\");");
            javaBuffer.append(newline);
            javaBuffer.append("return false;");
            javaBuffer.append(newline);
            javaBuffer.append("}");
            javaBuffer.append(newline);
        }
        //如果存在外部扩展
        if (this.extClassName != null && extClassName.length() > 0) {
            // Each semicolon-separated extension is called in order, and the first null result
            // ends the method with false.
            String[] exts = extClassName.split(";");
            for (int k = 0; k < exts.length; k++) {
                javaBuffer
                        .append("if(com.obmerex.shuffle.upgrade.ext.ShuffleExtFactory.getInstance().invokeExt(\""
                                + exts[k]
                                + "\",paramMap, resourceMap, valueMap)==null)return false;");
                javaBuffer.append(newline);
            }
        }
        //如果存在扩展伪代码
        if (extScript != null && extScript.trim().length() > 0) {
            javaBuffer.append(new PseudoCodeComplier()
                    .parsePseudoCode(extScript));
            javaBuffer.append(newline);
        }
        javaBuffer.append(this.consequence);
        javaBuffer.append(newline);
        javaBuffer.append("}");//方法结束
        return javaBuffer;
    }
}

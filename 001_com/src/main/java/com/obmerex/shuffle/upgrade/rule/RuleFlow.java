/*
 * Compiles a rule flow, an XML element of nodes joined by conditional links, into the source text
 * of one static Java method that takes the parameter, resource and value maps. parseRuleFlow
 * writes the method header and guards. parseFlow1stStep indexes the nodes and finds the single
 * start node. parseFlow2ndStep then walks from that node depth-first, emitting rule calls for each
 * node and nested if blocks for its outgoing links. Champion nodes also register a RuleFlowContext
 * with ChamptionManager at compile time, and the generated code fetches it again at run time to
 * let a strategy pick one challenger rule.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.rule.chamption.ChamptionManager;
import com.obmerex.shuffle.rule.chamption.RuleFlowContext;
import com.obmerex.shuffle.rule.chamption.util.ChamptionStrategy;
import com.obmerex.shuffle.upgrade.complier.PseudoCodeComplier;
import com.obmerex.shuffle.upgrade.complier.unit.ConditionUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuleFlow extends Rule {

    private static final long serialVersionUID = 1L;
    /**
     * Platform line separator placed between generated statements; it affects only the layout of
     * the emitted source, not its meaning.
     */
    public static final String newline = System.getProperty("line.separator");
    /**
     * Read as ruleSet.id and ruleSet.getRule when nodes are compiled, so a flow that has a flow
     * element must be built with the two-argument constructor; the one-argument constructor leaves
     * this null.
     */
    private RuleSet ruleSet = null;

    /**
     * Root of the flow XML. Its id attribute becomes part of each champion context key, and when
     * it is null the flow compiles to a method with nothing beyond its guards and the final
     * return.
     */
    public Element flowElement = null;

    public RuleFlow(String id, RuleSet ruleSet) {
        super(id, ruleSet);
        this.ruleSet = ruleSet;
    }

    public RuleFlow(String id) {
        super(id);
    }

    public void setFlowElement(Element flowElement) {
        this.flowElement = flowElement;
    }

    /**
     * Returns the complete method text, named after the rule id. The disabled guard comes first,
     * so nothing else runs for a disabled rule. Each extension named in extClassName is called
     * next, and a null result makes the method return false. The compiled extScript follows, then
     * the flow body. The method ends with return false, so a flow that finishes without an earlier
     * return yields false.
     */
    public StringBuffer parseRuleFlow() throws ComplieException {
        StringBuffer javaBuffer = new StringBuffer();
        //声明方法
        javaBuffer.append("public static boolean " + id
                + "(java.util.Map paramMap, java.util.Map resourceMap, java.util.Map valueMap) throws Exception{");
        javaBuffer.append(newline);
        javaBuffer.append("boolean judgeBoolean=false;");
        javaBuffer.append(newline);
        //如果规则处于停用状态
        if (this.runStatus == 2) {
            // Wrapping the return in if(true) keeps the statements appended after it reachable in
            // Java's sense; a bare return here would make the generated source fail to compile.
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
        if (extClassName != null && extClassName.length() > 0) {
            // For example, an extClassName of "A;B" emits a check for A and then one for B, in
            // that order; trailing empty segments are dropped by split.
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

        // Empty when there is no flow element, which leaves only the guards and the final return
        // false.
        StringBuffer methodBuffer = parseFlow1stStep();
        javaBuffer.append(methodBuffer);

        javaBuffer.append(newline);
        javaBuffer.append("return false;");
        javaBuffer.append(newline);
        javaBuffer.append("}");//方法结束
        javaBuffer.append(newline);
        return javaBuffer;
    }

    /**
     * Indexes every node element under the flow by its id, where a repeated id keeps the last
     * element. It requires exactly one node with isStart="true", throwing on none or on a second
     * one. It then declares the locals that champion-node code assigns and hands the start node to
     * the recursive step.
     */
    private StringBuffer parseFlow1stStep() throws ComplieException {
        StringBuffer methodBuffer = new StringBuffer("");
        //如果规则的规则流文档不存在则直接返回空字符
        if (flowElement == null) {
            return methodBuffer;
        }
        Element startNode = null;
        Map fNodeMap = new HashMap();
        NodeList nodeList = flowElement.getElementsByTagName("node");
        //遍历获得所有节点
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element fNode = (Element) nodeList.item(i);
            fNodeMap.put(fNode.getAttribute("id"), fNode);
            if ("true".equals(fNode.getAttribute("isStart"))) {
                if (startNode != null) {
                    throw new ComplieException("【Complie Error】:开始节点重复!");
                }
                startNode = fNode;
            }
        }
        if (startNode == null) {
            throw new ComplieException("【Complie Error】:开始节点为空!");
        }
        // These locals are declared once at method level so that each champion block can assign
        // them. Each block's own locals are declared inside its try, so several champion nodes in
        // one flow do not redeclare a name.
        methodBuffer.append("java.lang.String ruleName;");
        methodBuffer.append(newline);
        methodBuffer
                .append("com.obmerex.shuffle.rule.chamption.ChamptionManager champManager=com.obmerex.shuffle.rule.chamption.ChamptionManager.getInstance();");
        methodBuffer.append(newline);
        methodBuffer.append("java.lang.reflect.Method method=null;");
        methodBuffer.append(newline);
        methodBuffer
                .append("com.obmerex.shuffle.rule.chamption.RuleFlowContext ruleContext=null;");
        methodBuffer.append(newline);
        methodBuffer
                .append("com.obmerex.shuffle.rule.chamption.interfaces.OpStrategy ruleStrategy=null;");
        methodBuffer.append(newline);
        methodBuffer.append("java.lang.Class cls=null;");
        methodBuffer.append(newline);

        //调用递归方法
        methodBuffer.append(parseFlow2ndStep(fNodeMap, startNode));
        return methodBuffer;
    }

    /**
     * Emits the code for one node and, recursively, for every node its links reach, so a node
     * reached by two paths is emitted once per path. A normal node calls its referenced rules in
     * document order. A champion node instead collects them as challengers and emits code that
     * lets a strategy choose one of them at run time.
     */
    private StringBuffer parseFlow2ndStep(Map fNodeMap, Element flowNode)
            throws ComplieException {
        StringBuffer methodBuffer = new StringBuffer("");
        //判断是否为冠军节点
        String nodeType = flowNode.getAttribute("nodetype");
        boolean isChamptionNode = false;
        String flowNodeId = flowNode.getAttribute("id");
        String flowid = this.flowElement.getAttribute("id");
        // A context is built for every node, but only champion nodes register it or use it in
        // generated code.
        RuleFlowContext ruleContext = new RuleFlowContext(ruleSet.id, flowid,
                flowNodeId);
        //如果是冠军节点则获得规则流上下文
        if (nodeType != null && nodeType.equals("champnode")) {
            isChamptionNode = true;
            String champtionId = flowNode.getAttribute("champtionid");
            ruleContext.setChamptionId(champtionId);
            String strategyid = flowNode.getAttribute("strategy");
            ChamptionManager champManager = ChamptionManager.getInstance();
            //添加规则上下文
            champManager.addRuleContext(ruleSet.id, flowid, flowNodeId,
                    ruleContext);
            ChamptionStrategy strategy = champManager
                    .getStrategy(strategyid);
            // An unknown strategy id fails compilation rather than the run.
            if (strategy == null) {
                throw new ComplieException("冠军策略" + strategyid + "不存在!");
            }
            String className = strategy.getClassName();
            // Only the class name is kept; the generated code loads and instantiates that class on
            // each run.
            ruleContext.setStrategy(className);
        }

        NodeList configMapList = flowNode.getElementsByTagName("configmap");
        // Only the first configmap element is read. Its field id/value pairs become the context
        // config, and a repeated field id keeps its last value.
        if (configMapList != null && configMapList.getLength() > 0) {
            Element configMapNode = (Element) configMapList.item(0);
            NodeList fieldList = configMapNode.getElementsByTagName("field");
            if (fieldList != null && fieldList.getLength() > 0) {
                Map configMap = new HashMap();
                for (int i = 0; i < fieldList.getLength(); i++) {
                    Element fieldNode = (Element) fieldList.item(i);
                    String fieldId = fieldNode.getAttribute("id");
                    String fieldValue = fieldNode.getAttribute("value");
                    configMap.put(fieldId, fieldValue);
                }
                ruleContext.setConfig(configMap);
            }
        }

        NodeList nodeList = flowNode.getElementsByTagName("ref-rule");
        //获得本节点下面的所有引用规则
        List<String> challengers = new ArrayList<String>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element refRule = (Element) nodeList.item(i);
            String refName = refRule.getAttribute("refId");
            Rule refRuleObj = (Rule) ruleSet.getRule(refName);
            // Checked for both kinds of node, so a challenger naming an undefined rule also fails
            // compilation.
            if (refRuleObj == null) {
                throw new ComplieException("【Complie Error】:流程中引用了未定义的规则[" + refName
                        + "]!");
            }
            if (isChamptionNode) {
                //如果是冠军节点则将规则放入规则上下文
                challengers.add(refName);
            } else {
                // While the referenced rule runs, _iruleId in resourceMap holds that rule's id,
                // and it is removed after the call returns; the rule's boolean result is
                // discarded.
                methodBuffer.append("resourceMap.put(\"_iruleId\",\"" + refName
                        + "\");");
                methodBuffer.append(newline);
                methodBuffer.append(refName
                        + "(paramMap, resourceMap, valueMap);");
                methodBuffer.append(newline);
                methodBuffer.append("resourceMap.remove(\"_iruleId\");");
                methodBuffer.append(newline);
                //如果不是冠军节点则直接调用规则
            }

        }
        // The champion block fetches the context by the set id, flow id and node id joined with
        // underscores (for example rs1, f1 and n2 give "rs1_f1_n2"). It loads the strategy class
        // through the RuleBase class loader, instantiates it with its no-argument constructor and
        // asks getDecsRule for the rule name.
        if (isChamptionNode && ruleContext != null) {
            ruleContext.setChallengerList(challengers);
            methodBuffer.append("try{");
            methodBuffer.append(newline);
            methodBuffer
                    .append("ruleContext=champManager.getRuleContext(\""
                            + ruleSet.id
                            + "_"
                            + flowid
                            + "_"
                            + flowNodeId + "\");");
            methodBuffer.append(newline);
            methodBuffer.append("java.lang.String ruleStrategyName="
                    + "ruleContext.getStrategy();");
            methodBuffer.append(newline);
            methodBuffer
                    .append("java.lang.Class strategyClass=com.obmerex.shuffle.rule.RuleBase.getInstance().getClassLoader().loadClass(ruleStrategyName);");
            methodBuffer.append(newline);
            methodBuffer
                    .append("ruleStrategy=(com.obmerex.shuffle.rule.chamption.interfaces.OpStrategy)strategyClass.newInstance();");
            methodBuffer.append(newline);
            methodBuffer.append("ruleName=ruleStrategy.getDecsRule(ruleContext);");
            methodBuffer.append(newline);
            methodBuffer.append("resourceMap.put(\"_iruleId\",ruleName);");
            methodBuffer.append(newline);
            // The chosen rule runs by reflection as a static method of class "com.obmerex.shuffle."
            // plus the set id, e.g. com.obmerex.shuffle.rs1, with the same three maps.
            methodBuffer
                    .append("cls=com.obmerex.shuffle.rule.RuleBase.getInstance().getClassLoader().loadClass(\"com.obmerex.shuffle."
                            + ruleSet.id + "\");");
            methodBuffer.append(newline);
            methodBuffer
                    .append("method=cls.getMethod(ruleName,new Class[]{java.util.Map.class,java.util.Map.class,java.util.Map.class});");
            methodBuffer.append(newline);
            methodBuffer
                    .append("method.invoke(null,new Object[]{paramMap,resourceMap,valueMap});");
            methodBuffer.append(newline);
            methodBuffer.append("resourceMap.remove(\"_iruleId\");");
            methodBuffer.append(newline);
            // Any exception in the champion block is printed and swallowed, so execution goes on
            // to the node's links.
            methodBuffer.append("}catch(Exception e){");
            methodBuffer.append(newline);
            methodBuffer.append("e.printStackTrace();");
            methodBuffer.append(newline);
            methodBuffer.append("}");
        }

        // Links become an if / else if chain in document order, so at run time only the first link
        // whose condition holds is followed. For example, conditions X, empty and Y give
        // if(X'){...} else if(true){...} else if(Y'){...}, and the third branch is never reached.
        nodeList = flowNode.getElementsByTagName("link");
        //遍历本节点下面的所有连线
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element link = (Element) nodeList.item(i);
            String target = link.getAttribute("target");
            // A target id missing from the node index fails compilation.
            if (!fNodeMap.containsKey(target)) {
                throw new ComplieException("【Complie Error】:流程连线错误，目标节点["
                        + target + "]不存在！");
            }
            Element fNode = (Element) fNodeMap.get(target);
            //获得连线条件，无条件内容时视为空条件
            Node conditionNode = link.getFirstChild();
            String condition = (conditionNode == null || conditionNode.getNodeValue() == null)
                    ? null : conditionNode.getNodeValue().trim();
            if (i > 0) {
                methodBuffer.append(" else ");
            }
            methodBuffer.append("if (");
            //翻译条件中的变量名
            methodBuffer.append(translateCondition(condition));
            methodBuffer.append(") {");
            methodBuffer.append(newline);
            //递归调用
            methodBuffer.append(parseFlow2ndStep(fNodeMap, fNode));
            methodBuffer.append(newline);
            methodBuffer.append("}");
            methodBuffer.append(newline);
        }

        return methodBuffer;
    }

    /**
     * 翻译条件表达式中的变量
     */
    private String translateCondition(String condition)
            throws ComplieException {
        // A missing or blank condition becomes the literal true. Anything else is translated by
        // ConditionUnit, and the result is placed inside the generated if.
        if (condition == null || condition.trim().length() == 0) {
            return "true";
        }
        ConditionUnit condUnit = new ConditionUnit(condition);
        return condUnit.translate().toString();
    }
}

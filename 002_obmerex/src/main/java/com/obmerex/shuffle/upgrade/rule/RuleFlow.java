/*
 * Turns a rule flow, held as a DOM element of linked nodes, into Java source text for one static
 * boolean method named after the rule's id that takes three Maps. parseRuleFlow writes the method
 * header, then the guards and init script, and asks parseFlow1stStep for the body. That step
 * indexes every node element by id, finds the single start node and declares shared locals.
 * parseFlow2ndStep then walks from the start node, emitting rule calls for each node and turning
 * its links into an if/else-if chain that recurses into each target.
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
import org.w3c.dom.NodeList;

public class RuleFlow extends Rule {
	private static final long serialVersionUID = 1L;
	public static final String newline = System.getProperty("line.separator");

	/**
	 * parseFlow2ndStep reads ruleSet.id and looks referenced rules up here, but the one-argument
	 * constructor leaves this null, so a flow with nodes needs the (name, ruleSet) constructor.
	 */
	private RuleSet ruleSet = null;
	/**
	 * When null, the generated method gets no flow body and returns false right after the
	 * preamble.
	 */
	public Element flowElement = null;
	
	public RuleFlow(String name,RuleSet ruleSet) {
		super(name, ruleSet);
		this.ruleSet = ruleSet;
	}
	public RuleFlow(String name) {
		super(name);
	}

	public void setFlowElement(Element flowElement) {
		this.flowElement = flowElement;
	}

	public StringBuffer parseRuleFlow() throws ComplieException {
		StringBuffer javaBuffer = new StringBuffer();
		javaBuffer.append(
				"public static boolean " + id + "(java.util.Map paramMap, java.util.Map resourceMap, java.util.Map valueMap) throws Exception{");
		javaBuffer.append(newline);
		javaBuffer.append("boolean judgeBoolean=false;");
		javaBuffer.append(newline);
		// The return is wrapped in if(true) so that javac does not reject the statements appended
		// after it as unreachable.
		if (runStatus == 2) {
			javaBuffer.append("if(true){");
			javaBuffer.append(newline);
			javaBuffer.append("System.out.println(\"规则[" + id + "]处于停用状态，无法调用!\");");
			javaBuffer.append(newline);
			javaBuffer.append("return false;");
			javaBuffer.append(newline);
			javaBuffer.append("}");
			javaBuffer.append(newline);
		}
		if (extClassName != null && extClassName.length() > 0) {
			// split drops trailing empty strings, so "a;b;" yields two checks and "a;;b" three,
			// the middle one with an empty name; each check makes the generated method return
			// false when invokeExt returns null.
			String exts[] = extClassName.split(";");
			for (int k = 0; k < exts.length; k++) {
				javaBuffer.append("if(com.obmerex.shuffle.upgrade.ext.ShuffleExtFactory.getInstance().invokeExt(\""
						+ exts[k]
						+ "\",paramMap, resourceMap, valueMap)==null)return false;");
				javaBuffer.append(newline);
			}
		}
		// 初始化脚本
		if (extScript != null && extScript.trim().length() > 0) {
			PseudoCodeComplier outcomplier = new PseudoCodeComplier();
			javaBuffer.append(outcomplier.parsePseudoCode(extScript));
			javaBuffer.append(newline);
		}
		// The guards run before the flow body, and whatever path the flow takes, the generated
		// method ends with return false because the called rules' results are not used.
		StringBuffer methodBuffer = parseFlow1stStep();
		javaBuffer.append(methodBuffer);
		javaBuffer.append(newline);
		javaBuffer.append("return false;");
		javaBuffer.append(newline);
		javaBuffer.append("}");
		javaBuffer.append(newline);
		return javaBuffer;
	}

	private StringBuffer parseFlow1stStep() throws ComplieException {
		StringBuffer methodBuffer = new StringBuffer("");
		if (flowElement == null) {
			return methodBuffer;
		}
		Element startNode = null;
		// Keyed by the id attribute over all descendant node elements; a later node with a
		// repeated id replaces the earlier one, so links to that id reach the last one.
		Map fNodeMap = new HashMap();
		NodeList nodeList = flowElement.getElementsByTagName("node");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element fNode = (Element) nodeList.item(i);
			fNodeMap.put(fNode.getAttribute("id"), fNode);
			if ("true".equals(fNode.getAttribute("isStart"))) {
				// Exactly one node may carry isStart="true": a second one throws here, and none
				// throws below.
				if (startNode != null) {
					throw new ComplieException("【Complie Error】:开始节点重复!");
				} else {
					startNode = fNode;
				}
			}
		}

		if (startNode == null) {
			throw new ComplieException("【Complie Error】:开始节点为空!");
		}
		// These locals are declared once at the top of the body, so each champion node's try block
		// only assigns them.
		methodBuffer.append("java.lang.String ruleName;");
		methodBuffer.append(newline);
		methodBuffer.append(
				"com.obmerex.shuffle.rule.chamption.ChamptionManager champManager=com.obmerex.shuffle.rule.chamption.ChamptionManager.getInstance();");
		methodBuffer.append(newline);
		methodBuffer.append("java.lang.reflect.Method method=null;");
		methodBuffer.append(newline);
		methodBuffer.append("com.obmerex.shuffle.rule.chamption.RuleFlowContext ruleContext=null;");
		methodBuffer.append(newline);
		methodBuffer.append(
				"com.obmerex.shuffle.rule.chamption.interfaces.OpStrategy ruleStrategy=null;");
		methodBuffer.append(newline);
		methodBuffer.append("java.lang.Class cls=null;");
		methodBuffer.append(newline);
		methodBuffer.append(parseFlow2ndStep(fNodeMap, startNode));
		return methodBuffer;
	}

	private StringBuffer parseFlow2ndStep(Map fNodeMap, Element flowNode) throws ComplieException {
		StringBuffer methodBuffer = new StringBuffer("");
		String nodeType = flowNode.getAttribute("nodetype");
		boolean isChamptionNode = false;
		String flowNodeId = flowNode.getAttribute("id");
		String flowid = flowElement.getAttribute("id");
		// A context is built for every node, but only champion nodes register it with the manager
		// and use it.
		RuleFlowContext ruleContext = new RuleFlowContext(ruleSet.id, flowid, flowNodeId);
		if (nodeType != null && nodeType.equals("champnode")) {
			isChamptionNode = true;
			String champtionId = flowNode.getAttribute("champtionid");
			ruleContext.setChamptionId(champtionId);
			String strategyid = flowNode.getAttribute("strategy");
			// 策略分析
			ChamptionManager champManager = ChamptionManager.getInstance();
			// Registration happens before the strategy, config map and challengers are set on the
			// same object; an unknown strategy id then stops compilation.
			champManager.addRuleContext(ruleSet.id, flowid, flowNodeId, ruleContext);
			ChamptionStrategy strategy = champManager.getStrategy(strategyid);
			if (strategy == null) {
				throw new ComplieException("冠军策略" + strategyid + "不存在!");
			}
			String className = strategy.getClassName();
			ruleContext.setStrategy(className);
		}
		// Only the first configmap element below the node is read; each field's id maps to its
		// value, a repeated id keeps the last value, and with no fields no config map is set.
		NodeList configMapList = flowNode.getElementsByTagName("configmap");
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
				ruleContext.setConfigMap(configMap);
			}
		}
		// 处理指向的规则
		NodeList nodeList = flowNode.getElementsByTagName("ref-rule");
		List<String> challengers = new ArrayList<String>();
		// Every referenced rule must exist in the rule set or compilation stops. On a plain node,
		// each ref-rule becomes a direct call in document order, with _iruleId put in resourceMap
		// before the call and removed after it. On a champion node the names only become
		// challengers.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element refRule = (Element) nodeList.item(i);
			String refName = refRule.getAttribute("refId");
			if (ruleSet.getRule(refName) == null) {
				throw new ComplieException("【Complie Error】:流程中引用了未定义的规则[" + refName + "]!");
			} else {
				if (isChamptionNode) {
					// 加入到比较对象中
					challengers.add(refName);
				} else {
					// 直接顺序执行
					methodBuffer.append("resourceMap.put(\"_iruleId\",\"" + refName + "\");");
					methodBuffer.append(newline);
					methodBuffer.append(refName + "(paramMap, resourceMap, valueMap);");
					methodBuffer.append(newline);
					methodBuffer.append("resourceMap.remove(\"_iruleId\");");
					methodBuffer.append(newline);
				}
			}
		}
		if (isChamptionNode && ruleContext != null) {
			ruleContext.setChallengers(challengers);
			// At run time the strategy picks one challenger by name. It is invoked by reflection
			// as a public static method taking three Maps on class com.obmerex.shuffle.<ruleSet.id>.
			// Exceptions are printed and the flow goes on to its links.
			methodBuffer.append("try{");
			methodBuffer.append(newline);
			// The lookup key joins the three ids with underscores; for example, set "rs1", flow
			// "f1" and node "n2" give "rs1_f1_n2".
			methodBuffer.append("ruleContext=champManager.getRuleContext(\"" + ruleSet.id + "_" + flowid + "_"
					+ flowNodeId + "\");");
			methodBuffer.append(newline);
			methodBuffer.append("java.lang.String ruleStrategyName=ruleContext.getStrategy();");
			methodBuffer.append(newline);
			methodBuffer.append(
					"java.lang.Class strategyClass=com.obmerex.shuffle.rule.RuleBase.getInstance().getClassLoader().loadClass(ruleStrategyName);");
			methodBuffer.append(newline);
			methodBuffer.append(
					"ruleStrategy=(com.obmerex.shuffle.rule.chamption.interfaces.OpStrategy)strategyClass.newInstance();");
			methodBuffer.append(newline);
			methodBuffer.append("ruleName=ruleStrategy.getDecsRule(ruleContext);");
			methodBuffer.append(newline);
			methodBuffer.append("resourceMap.put(\"_iruleId\",ruleName);");
			methodBuffer.append(newline);
			methodBuffer.append(
					"cls=com.obmerex.shuffle.rule.RuleBase.getInstance().getClassLoader().loadClass(\"com.obmerex.shuffle."
							+ ruleSet.id + "\");");
			methodBuffer.append(newline);
			methodBuffer.append(
					"method=cls.getMethod(ruleName,new Class[]{java.util.Map.class,java.util.Map.class,java.util.Map.class});");
			methodBuffer.append(newline);
			methodBuffer.append("method.invoke(null,new Object[]{paramMap,resourceMap,valueMap});");
			methodBuffer.append(newline);
			methodBuffer.append("resourceMap.remove(\"_iruleId\");");
			methodBuffer.append(newline);
			methodBuffer.append("}catch(Exception e){");
			methodBuffer.append(newline);
			methodBuffer.append("e.printStackTrace();");
			methodBuffer.append(newline);
			methodBuffer.append("}");
		}
		// The first link becomes if and later ones become else if, so at run time only the first
		// link whose condition holds is followed. A blank condition turns into true: links c1 then
		// blank yield if (c1) {...} else if (true) {...}, making the blank one the fallback.
		nodeList = flowNode.getElementsByTagName("link");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element link = (Element) nodeList.item(i);
			String target = link.getAttribute("target");
			if (!fNodeMap.containsKey(target)) {
				throw new ComplieException("【Complie Error】:流程连线错误，目标节点[" + target + "]不存在！");
			}
			Element fNode = (Element) fNodeMap.get(target);
			// A link's first child text node holds the condition; a link with no child has a blank condition.
			String condition = link.getFirstChild() == null ? "" : link.getFirstChild().getNodeValue().trim();
			// 构建方法内容
			if (i > 0) {
				methodBuffer.append(" else ");
			}
			methodBuffer.append("if (");
			methodBuffer.append(translateCondition(condition));
			methodBuffer.append(") {");
			methodBuffer.append(newline);
			methodBuffer.append(parseFlow2ndStep(fNodeMap, fNode));
			methodBuffer.append(newline);
			methodBuffer.append("}");
			methodBuffer.append(newline);
		}
		return methodBuffer;
	}

	/**
	 * A null or blank condition becomes the literal true; anything else is translated by
	 * ConditionUnit.
	 */
	private String translateCondition(String condition) throws ComplieException {
		if (condition == null || condition.trim().length() == 0) {
			return "true";
		}
		ConditionUnit condUnit = new ConditionUnit(condition);
		return condUnit.translate().toString();
	}
}

/*
 * Runs decision flows through three entry points: DecisionFlowFirer, RuleSetInstance and
 * DecisionFlowManager. flow_demo comes from the configuration. The other flows are written into
 * trans/ during the test, and the test waits for the file watcher to load them. Errors come back
 * in the result or input map under 异常信息, never as a thrown exception.
 */
package com.obmerex.shuffle.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.upgrade.decisionflow.DecisionFlowManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DecisionFlowFirerTest {

	@BeforeClass
	public static void start() {
		// The RuleBase and engine home must exist before any flow is fired or written.
		EngineSupport.ruleBase();
	}

	private static Map<String, Object> income(String income) {
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("income", income);
		return input;
	}

	/** 在trans/下写一个决策流文件, 等文件监听器加载它 */
	private static void writeFlow(String flowId, String positions) throws Exception {
		// Wraps the given position elements in a decisionflow root whose id and name are both
		// flowId.
		EngineSupport.write("trans/" + flowId + ".xml", "<decisionflow id=\"" + flowId + "\" name=\"" + flowId + "\">"
				+ positions + "</decisionflow>");
		long end = System.currentTimeMillis() + 20000;
		while (!DecisionFlowManager.getInstance().isExisted(flowId) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// If the 20-second wait ran out, this assertion reports the flow that never loaded.
		assertTrue(flowId + "未被加载", DecisionFlowManager.getInstance().isExisted(flowId));
	}

	@Test
	public void positionRunsItsNodesThenTheLinkThatHolds() throws Exception {
		// Incomes of 6000 and 3000 follow different links. Through DecisionFlowFirer the outputs
		// use plain keys, while RuleSetInstance returns OUT_-prefixed ones.
		Map<String, Object> high = DecisionFlowFirer.fire("flow_demo", income("6000"), new FirerOptions());
		assertEquals("A", high.get("grade"));
		assertEquals("通过", high.get("approval"));
		Map<String, Object> low = DecisionFlowFirer.fire("flow_demo", income("3000"), new FirerOptions());
		assertEquals("B", low.get("grade"));
		assertEquals("人工复核", low.get("approval"));
	}

	@Test
	public void nextFlowNodeHandsOnToTheSecondFlow() throws Exception {
		// n1 adds 5000, so an income of 3000 reaches flow_demo as 8000 and gives the same outcome
		// as the 6000 case.
		writeFlow("flow_i5_next", "<position id=\"n1\" desc=\"加收入\"><formula content=\"$IN_收入 := $IN_收入 + 5000\"/>"
				+ "<nextflow id=\"flow_demo\"/></position>");
		Map out = new RuleSetInstance().fireTargetDecisionFlow("flow_i5_next", income("3000"));
		assertEquals("A", out.get("OUT_等级"));
		assertEquals("通过", out.get("OUT_审批"));
	}

	@Test
	public void failingNodeComesBackWithItsCode() throws Exception {
		writeFlow("flow_i5_fail", "<position id=\"f1\" desc=\"出错\"><formula content=\"$TMP_总额 := @noSuchFunction($IN_收入)\"/>"
				+ "<rule ruleSetId=\"flowdemo\" ruleId=\"grade\"/></position>");
		// The failing formula does not throw. The error text, with code SF30101 and the flow id,
		// is returned in the result.
		String error = (String) DecisionFlowFirer.fire("flow_i5_fail", income("3000"), new FirerOptions()).get("异常信息");
		assertTrue(error, error.contains("错误码:SF30101") && error.contains("决策流ID:flow_i5_fail"));
		Map out = new RuleSetInstance().fireTargetDecisionFlow("flow_i5_fail", income("3000"));
		assertTrue(String.valueOf(out), String.valueOf(out.get("异常信息")).contains("错误码:SF30101"));
		Map<String, Object> input = new HashMap<String, Object>();
		// With this entry point the error text is written into the input map that was passed in.
		DecisionFlowManager.getInstance().fireTargetFlow("flow_i5_fail", input, null);
		assertTrue(String.valueOf(input), String.valueOf(input.get("异常信息")).contains("错误码:SF30101"));
	}
}

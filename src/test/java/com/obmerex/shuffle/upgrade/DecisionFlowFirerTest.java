package com.obmerex.shuffle.upgrade;

import static org.junit.Assert.assertEquals;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.upgrade.decisionflow.DecisionFlowManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DecisionFlowFirerTest {

	@BeforeClass
	public static void start() {
		EngineSupport.ruleBase();
	}

	private static Map<String, Object> income(String income) {
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("income", income);
		return input;
	}

	@Test
	public void positionRunsItsNodesThenTheLinkThatHolds() throws Exception {
		Map<String, Object> high = DecisionFlowFirer.fire("flow_demo", income("6000"), new FirerOptions());
		System.out.println(high);
		assertEquals("A", high.get("grade"));
		assertEquals("通过", high.get("approval"));
		Map<String, Object> low = DecisionFlowFirer.fire("flow_demo", income("3000"), new FirerOptions());
		System.out.println(low);
		assertEquals("B", low.get("grade"));
		assertEquals("人工复核", low.get("approval"));
	}
}

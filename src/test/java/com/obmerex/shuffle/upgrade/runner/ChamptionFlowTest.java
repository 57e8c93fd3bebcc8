/*
 * Fires the champion rule set. Rule split sends each run to one of champ, challengerA or
 * challengerB, and the test checks the share each route gets over 4000 runs. Two faulty rules must
 * report engine error codes in the result map. input builds the input map holding the run number
 * under no.
 */
package com.obmerex.shuffle.upgrade.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.upgrade.RuleFirer;
import com.obmerex.shuffle.upgrade.RuleSetInstance;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 规则集champion(settings/rules/champion.rule)中冠军挑战者规则流的执行
 */
public class ChamptionFlowTest {

	@BeforeClass
	public static void start() {
		EngineSupport.ruleBase();
	}

	private static Map<String, Object> input(int no) {
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("no", no);
		return input;
	}

	/** 规则流split按60%、30%、10%在冠军与两个挑战者之间分配 */
	@Test
	public void runsSplitByConfiguredPercentages() throws Exception {
		int runs = 4000;
		Map<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("champ", 0);
		counts.put("challengerA", 0);
		counts.put("challengerB", 0);
		for (int i = 0; i < runs; i++) {
			String route = (String) RuleFirer.fire("champion", "split", input(i)).get("route");
			// A route outside the three names gives null from counts.get, and unboxing it throws
			// NullPointerException, so only those three routes let the loop finish.
			counts.put(route, counts.get(route) + 1);
		}
		assertEquals(3, counts.size());
		// With a tolerance of 0.04, champ must land between 2240 and 2560 of the 4000 runs (0.56
		// to 0.64).
		assertEquals(0.6, counts.get("champ") / (double) runs, 0.04);
		assertEquals(0.3, counts.get("challengerA") / (double) runs, 0.04);
		assertEquals(0.1, counts.get("challengerB") / (double) runs, 0.04);
	}

	@Test
	public void unknownStrategyIsReportedWithItsCode() throws Exception {
		Map result = new RuleSetInstance("champion").fireTargetRules("unknownStrategy", input(1));
		// The error is not thrown but returned under RuleSetInstance.errorMessage, and it must
		// contain code SF30201.
		assertTrue(String.valueOf(result.get(RuleSetInstance.errorMessage)).contains("SF30201"));
	}

	@Test
	public void percentageThatDoesNotParseIsReportedWithItsCode() throws Exception {
		Map result = new RuleSetInstance("champion").fireTargetRules("badPercent", input(1));
		// The same path as above, with code SF30203.
		assertTrue(String.valueOf(result.get(RuleSetInstance.errorMessage)).contains("SF30203"));
	}
}

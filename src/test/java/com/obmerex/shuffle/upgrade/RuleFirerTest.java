/*
 * Fires two rules of the demo rule set through RuleFirer, using an age and an income string, and
 * checks the branch each age takes and a limit computed from the rule constants.
 */
package com.obmerex.shuffle.upgrade;

import static org.junit.Assert.assertEquals;

import com.obmerex.shuffle.EngineSupport;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class RuleFirerTest {

	@BeforeClass
	public static void start() {
		EngineSupport.ruleBase();
	}

	/**
	 * Income is passed as a string, so the rules must convert it before any arithmetic.
	 */
	private static Map<String, Object> input(int age, String income) {
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("age", age);
		input.put("income", income);
		return input;
	}

	@Test
	public void freeRuleTakesTheBranchThatHolds() throws Exception {
		assertEquals("成年", RuleFirer.fire("demo", "adult", input(20, "1000")).get("conclusion"));
		assertEquals("未成年", RuleFirer.fire("demo", "adult", input(16, "1000")).get("conclusion"));
	}

	@Test
	public void assignmentsUseRuleConstants() throws Exception {
		Map<String, Object> out = RuleFirer.fire("demo", "score", input(20, "1000"));
		// compareTo is used because the limit may come back with a different scale or type than
		// 1560.
		assertEquals(0, new BigDecimal("1560").compareTo(new BigDecimal(out.get("limit").toString())));
	}
}

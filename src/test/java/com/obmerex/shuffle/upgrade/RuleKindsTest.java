/*
 * Fires each rule kind of the kinds rule set through RuleFirer: a free rule, operator precedence,
 * a weighted rule table, several sheets and a rule flow, then FirerOptions and an unknown rule id.
 * Its static helpers input, person and assertNumber are imported by other test classes in this
 * package, so their signatures are shared. The expected values follow the contents of kinds.rule.
 */
package com.obmerex.shuffle.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.exception.ShuffleException;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RuleFirer.fire在示例规则集kinds(settings/rules/kinds.rule)的每种规则上
 */
public class RuleKindsTest {

	@BeforeClass
	public static void start() {
		EngineSupport.ruleBase();
	}

	/**
	 * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException and a
	 * key that is not a String throws ClassCastException.
	 */
	static Map<String, Object> input(Object... keyValues) {
		Map<String, Object> input = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			input.put((String) keyValues[i], keyValues[i + 1]);
		}
		return input;
	}

	/**
	 * The name is fixed so any rule that reads it sees the same value in every test.
	 */
	static Map<String, Object> person(int age, String income, String job) {
		return input("age", age, "income", income, "job", job, "name", "张三");
	}

	/**
	 * Both sides become BigDecimal, so 15000 as an Integer and "15000.00" compare equal; a null
	 * actual throws NullPointerException.
	 */
	static void assertNumber(String expected, Object actual) {
		assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(actual.toString())));
	}

	/**
	 * Uses default options, so the output is read under its alias.
	 */
	private static Object fire(String ruleId, Map<String, Object> input, String output) throws ShuffleException {
		return RuleFirer.fire("kinds", ruleId, input).get(output);
	}

	@Test
	public void freeRuleBranchesAssignsCallsFunctionsAndReadsItsConstants() throws Exception {
		// The two people differ in age, income and job, and must reach different grades and
		// limits.
		Map<String, Object> out = RuleFirer.fire("kinds", "free", person(20, "12000", "教师"));
		assertEquals("A", out.get("grade"));
		assertNumber("15000", out.get("limit"));
		assertEquals("张", out.get("greeting"));
		out = RuleFirer.fire("kinds", "free", person(40, "3000", "学生"));
		assertEquals("B", out.get("grade"));
		assertNumber("10000", out.get("limit"));
	}

	@Test
	public void operatorPrecedence() throws Exception {
		Map<String, Object> out = RuleFirer.fire("kinds", "calc", input());
		assertNumber("15", out.get("calc"));
		assertEquals("and先于or", out.get("logic"));
	}

	@Test
	public void ruleTableAddsWeightedScoresAndItemScoresComeBackByName() throws Exception {
		// The total 40 equals the item scores 10 and 30 for this person; each item score also
		// comes back under its own IN_..._score name, and no entry is keyed by null.
		Map<String, Object> out = RuleFirer.fire("kinds", "table", person(20, "0", "教师"));
		assertNumber("40", out.get("score"));
		assertNumber("10", out.get("IN_年龄_score"));
		assertNumber("30", out.get("IN_职业_score"));
		assertFalse(out.containsKey(null));
		assertNumber("30", fire("table", person(40, "0", "学生"), "score"));
		assertNumber("12", fire("table", person(16, "0", "无业"), "score"));
	}

	@Test
	public void sheetsPickTheirRows() throws Exception {
		assertEquals("青年", fire("sheet", person(20, "0", "教师"), "tag"));
		assertEquals("壮年高收入", fire("sheet", person(40, "9000", "教师"), "tag"));
		// No row matches age 40 with income 3000, so the tag stays null rather than failing.
		assertEquals(null, fire("sheet", person(40, "3000", "教师"), "tag"));
		assertEquals("通过", fire("check", person(20, "0", "学生"), "approval"));
		assertEquals("通过", fire("check", person(65, "0", "医生"), "approval"));
		assertEquals("拒绝", fire("check", person(65, "0", "学生"), "approval"));
		assertEquals("拒绝", fire("check", person(16, "0", "学生"), "approval"));
		assertNumber("0.08", fire("assign", person(16, "100", "学生"), "rate"));
		assertNumber("0.06", fire("assign", person(20, "12000", "学生"), "rate"));
		assertNumber("0.05", fire("assign", person(40, "100", "学生"), "rate"));
		assertEquals("专属", fire("result", person(40, "0", "医生"), "channel"));
		assertEquals("普通", fire("result", person(40, "0", "学生"), "channel"));
	}

	@Test
	public void ruleFlowFollowsTheFirstLinkThatHolds() throws Exception {
		assertEquals("自动", fire("flow", person(20, "12000", "教师"), "route"));
		assertEquals("人工", fire("flow", person(20, "3000", "教师"), "route"));
	}

	@Test
	public void optionsGiveNamesTemporariesAndTheTrace() throws Exception {
		// With aliases off the output is read as OUT_路径 instead of route, the temporary TMP_系数 is
		// kept, and the trace lists each rule the flow called, in call order.
		FirerOptions options = new FirerOptions();
		options.setUseAlias(false);
		options.setRemainTemp(true);
		options.setPrintTrace(true);
		Map<String, Object> out = RuleFirer.fire("kinds", "flow", person(20, "12000", "教师"), options);
		assertEquals("自动", out.get("OUT_路径"));
		assertNumber("3", out.get("TMP_系数"));
		assertEquals(Arrays.asList("kinds:flow(规则流)", "kinds:free(自由规则)", "kinds:flowHigh(高收入路径)"),
				toStrings((List<?>) out.get("_ruleCallTrace_")));
		// The second call uses default options and must return none of the temporaries or the
		// trace.
		out = RuleFirer.fire("kinds", "flow", person(20, "12000", "教师"));
		assertTrue(out.containsKey("route"));
		assertFalse(out.containsKey("TMP_系数") || out.containsKey("_ruleCallTrace_"));
	}

	/**
	 * Trace entries are compared through String.valueOf, so only their printed form matters.
	 */
	private static List<String> toStrings(List<?> list) {
		String[] strings = new String[list.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf(list.get(i));
		}
		return Arrays.asList(strings);
	}

	@Test
	public void unknownRuleIsRefusedWithItsCode() throws Exception {
		try {
			// RuleFirer throws SF20002 for an unknown rule, while RuleSetInstance reports the same
			// code as text.
			RuleFirer.fire("kinds", "nope", person(20, "0", "教师"));
			fail();
		} catch (ShuffleException e) {
			assertEquals("SF20002", e.getErrorCode());
			assertTrue(e.toString().contains("规则集中不存在该规则"));
		}
	}
}

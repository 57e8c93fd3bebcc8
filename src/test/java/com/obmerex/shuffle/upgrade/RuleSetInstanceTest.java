/*
 * Calls each RuleSetInstance entry point on the kinds, trans_demo and demo data: one rule, every
 * public rule, by level, the connection variants and a trans, plus the parameter metadata and a
 * manual WorkingMemory run. RuleSetInstance returns outputs under parameter names such as OUT_等级
 * and reports failures as text under errorMessage instead of throwing. Each error block is a run
 * of lines: 错误码, 规则集ID in upper case, an optional 规则ID, then 错误说明.
 */
package com.obmerex.shuffle.upgrade;

import static com.obmerex.shuffle.upgrade.RuleKindsTest.assertNumber;
import static com.obmerex.shuffle.upgrade.RuleKindsTest.input;
import static com.obmerex.shuffle.upgrade.RuleKindsTest.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.FactHandle;
import com.obmerex.shuffle.WorkingMemory;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandlerFactory;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RuleSetInstance与WorkingMemory的各项调用; 错误收集在"异常信息"下
 */
public class RuleSetInstanceTest {

	@BeforeClass
	public static void start() {
		EngineSupport.ruleBase();
	}

	/**
	 * String.valueOf turns a missing entry into "null", so a failed contains check prints a
	 * readable message.
	 */
	private static String errors(Map<?, ?> out) {
		return String.valueOf(out.get(RuleSetInstance.errorMessage));
	}

	@Test
	public void fireTargetRulesMapsAliasesAndReturnsTheValueMap() throws Exception {
		// The input uses aliases such as age and income, while the output is read under parameter
		// names.
		RuleSetInstance instance = new RuleSetInstance("kinds");
		Map<?, ?> out = instance.fireTargetRules("free", person(20, "12000", "教师"));
		assertEquals("A", out.get("OUT_等级"));
		assertNumber("15000", out.get("OUT_额度"));
		assertNull(out.get(RuleSetInstance.errorMessage));
		out = new RuleSetInstance("kinds").fireTargetRules("nope", person(20, "0", "教师"));
		assertTrue(errors(out).contains("错误码:SF20002\n规则集ID:KINDS\n规则ID:nope\n错误说明:规则集中不存在该规则"));
		// The age "abc" cannot be converted, which must give SF30006 naming the parameter IN_年龄.
		out = new RuleSetInstance("kinds").fireTargetRules("free", input("age", "abc", "income", "20000", "name", "张三"));
		assertTrue(errors(out), errors(out).contains("SF30006") && errors(out).contains("IN_年龄"));
	}

	@Test
	public void fireTargetRulesWithoutRuleIdFiresEveryPublicRule() throws Exception {
		// With "sheet" as the second constructor argument only that rule's output appears; the
		// grade stays null.
		Map<?, ?> out = new RuleSetInstance("kinds", "sheet").fireTargetRules(person(20, "0", "教师"));
		assertEquals("青年", out.get("OUT_标签"));
		assertNull(out.get("OUT_等级"));
		out = new RuleSetInstance("kinds").fireTargetRules(person(20, "12000", "教师"));
		assertEquals("A", out.get("OUT_等级"));
		assertNumber("15000", out.get("OUT_额度"));
		assertNumber("40", out.get("OUT_总分"));
		assertEquals("通过", out.get("OUT_审批"));
		assertEquals("专属", out.get("OUT_渠道"));
		assertEquals("自动", out.get("OUT_路径"));
		// 未给规则Id, 校验报SF20002后仍执行全部规则
		assertEquals("错误码:SF20002\n规则集ID:KINDS\n错误说明:规则集中不存在该规则\n", errors(out));
	}

	@Test
	public void byLevelFiresTheHighestFirstAndReportsTheRuleNotInUse() throws Exception {
		// With true the grade is set but no approval; with false the approval is set too and the
		// rule "off" is reported as not enabled (SF20003).
		Map<?, ?> out = new RuleSetInstance("kinds").fireTargetRuleSetByLevel(person(20, "12000", "教师"), true);
		assertEquals("A", out.get("OUT_等级"));
		assertNull(out.get("OUT_审批"));
		out = new RuleSetInstance("kinds").fireTargetRuleSetByLevel(person(20, "12000", "教师"), false);
		assertEquals("通过", out.get("OUT_审批"));
		assertTrue(errors(out).contains("错误码:SF20003\n规则集ID:KINDS\n规则ID:off\n错误说明:规则不是启用状态"));
	}

	@Test
	public void withConnectionFormsRunTheSameRules() throws Exception {
		// The connection is closed in finally; passing null instead is also accepted, as the third
		// call shows.
		java.sql.Connection connection = EngineSupport.dataSource().getConnection();
		try {
			Map<?, ?> out = new RuleSetInstance("kinds").fireTargetRulesWithConnection("assign", person(16, "100", "学生"), connection);
			assertNumber("0.08", out.get("OUT_利率"));
			out = new RuleSetInstance("kinds", "check").fireTargetRulesWithConnection(person(65, "0", "学生"), connection);
			assertEquals("拒绝", out.get("OUT_审批"));
			out = new RuleSetInstance("kinds", "check").fireTargetRulesWithConnection(person(65, "0", "学生"), null);
			assertEquals("拒绝", out.get("OUT_审批"));
			out = new RuleSetInstance("kinds").fireTargetRuleSetByLevelWithConnection(person(20, "12000", "教师"), true, connection);
			assertEquals("A", out.get("OUT_等级"));
			// The no-argument constructor is used here because the trans id is given to the
			// method.
			out = new RuleSetInstance().fireTargetTransWithConnection("trans_demo", input("age", 16, "income", "100"), connection);
			assertEquals("未成年", out.get("OUT_结论"));
		} finally {
			connection.close();
		}
	}

	@Test
	public void transFiresItsRulesInOrder() throws Exception {
		// The trans result keeps the temporary TMP_系数 beside the outputs.
		Map<?, ?> out = new RuleSetInstance().fireTargetTrans("trans_demo", input("age", 20, "income", "1000"));
		assertEquals("成年", out.get("OUT_结论"));
		assertNumber("1560", out.get("OUT_额度"));
		assertNumber("1.5", out.get("TMP_系数"));
	}

	@Test
	public void paramListAndMapDescribeTheRuleSet() {
		RuleSetInstance instance = new RuleSetInstance("kinds");
		// The map is keyed by parameter name; the generated item score IN_年龄_score has type
		// OUTPUT_PARAM.
		Map<?, ?> params = instance.getParamMap();
		assertEquals("age", ((RulesParameter) params.get("IN_年龄")).alias);
		assertEquals(RulesParameter.OUTPUT_PARAM, ((RulesParameter) params.get("IN_年龄_score")).paramType);
		// The list and the map hold the same number of parameters.
		assertEquals(params.size(), instance.getParamList().size());
	}

	@Test
	public void workingMemoryFiresTheTargetRuleOnItsObjects() throws Exception {
		// The order matters: target set and rule first, then the param map, a resource map with
		// the upper-case set id, rule id and a new error handler, then the values map that
		// fireAllRulesM fills in place.
		WorkingMemory memory = RuleBase.getInstance().newWorkingMemory();
		memory.setTargetRuleSetName("kinds");
		memory.setTargetRuleName("free");
		Map<Object, Object> resources = new HashMap<Object, Object>();
		resources.put("_ruleSetId", "KINDS");
		resources.put("_ruleId", "free");
		resources.put(RuleSetInstance.errorHandler, ShuffleExceptionHandlerFactory.getInstance().getNewExceptionHandler());
		Map<String, Object> values = input("IN_年龄", 30, "IN_收入", "20000", "IN_姓名", "赵六");
		memory.assertObject(memory.getParamMap());
		memory.assertObject(resources);
		FactHandle handle = memory.assertObject(values);
		memory.fireAllRulesM();
		assertEquals("A", values.get("OUT_等级"));
		assertNumber("15000", values.get("OUT_额度"));
		// removeObject gives back the same map, so the next run fires only on the second person.
		assertEquals(values, memory.removeObject(handle));
		Map<String, Object> second = input("IN_年龄", 70, "IN_收入", "20000", "IN_姓名", "钱七");
		memory.assertObject(second);
		// With no target rule every rule runs, so the second person also gets an approval while
		// the removed map gets none.
		memory.setTargetRuleName(null);
		memory.fireAllRulesM();
		assertEquals("B", second.get("OUT_等级"));
		assertEquals("拒绝", second.get("OUT_审批"));
		assertFalse(values.containsKey("OUT_审批"));
	}
}

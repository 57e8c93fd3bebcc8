/*
 * Runs the database functions of rule set sqlfunctions against the H2 data source. Every test goes
 * through fire, which turns alternating name/value pairs into an input map and returns the output
 * map of RuleSetInstance.fireTargetRules. start waits for the SQL statements to be available, then
 * writes two adjacent IP ranges with rule saveIp, and the query and loop tests read those rows
 * back. The statistics test depends on the order of its calls, because each stat call records a
 * transaction that later calls count. Errors come back as an entry of the output map rather than
 * as exceptions.
 */
package com.obmerex.shuffle.upgrade.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.db.sql.SqlManager;
import com.obmerex.shuffle.upgrade.RuleSetInstance;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 数据库函数: 经示例规则集sqlfunctions调用, H2数据源
 */
public class SqlFunctionsTest {

	@BeforeClass
	public static void start() throws Exception {
		EngineSupport.dataSource();
		EngineSupport.ruleBase();
		// The statement sfIpFrom may not be loaded yet, so the loop polls every 50 ms for up to 10
		// seconds. If it never appears the loop just ends, and the saveIp assertions below fail.
		long end = System.currentTimeMillis() + 10000;
		while (SqlManager.getInstance().getSql("sfIpFrom") == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Each saveIp call reports one written row in OUT_条数. The second range starts one above
		// the end of the first (3232301055 + 1 = 3232301056), so the two ranges are adjacent.
		assertEquals(1, fire("saveIp", "IN_起始IP", new BigDecimal("3232235520"), "IN_结束IP", new BigDecimal("3232301055"), "IN_省份", "广东").get("OUT_条数"));
		assertEquals(1, fire("saveIp", "IN_起始IP", new BigDecimal("3232301056"), "IN_结束IP", new BigDecimal("3232366591"), "IN_省份", "浙江").get("OUT_条数"));
	}

	/** 以参数名给出输入, 数值以BigDecimal给出; 返回值表中带有异常信息 */
	private static Map<String, Object> fire(String ruleId, Object... keyValues) throws Exception {
		Map<String, Object> input = new HashMap<String, Object>();
		// keyValues alternates parameter name and value. An odd count makes keyValues[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			input.put((String) keyValues[i], keyValues[i + 1]);
		}
		// A new RuleSetInstance is built for every call.
		return new RuleSetInstance("sqlfunctions").fireTargetRules(ruleId, input);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queriesReadWhatSqlExecUpdateWrote() throws Exception {
		assertEquals("广东", fire("province", "IN_IP", "192.168.1.1").get("OUT_文本"));
		assertEquals("浙江", fire("province", "IN_IP", "192.169.1.1").get("OUT_文本"));
		// An IP outside both saved ranges gives the fallback text 未知的省份.
		assertEquals("未知的省份", fire("province", "IN_IP", "10.0.0.1").get("OUT_文本"));
		assertEquals("广东", fire("firstColumn", "IN_起始IP", new BigDecimal("3232235520")).get("OUT_文本"));
		// rows returns the matching rows as a list of column maps keyed by lowercase column names.
		// With the lower start both rows match, and the 浙江 row is second.
		List<Map<?, ?>> rows = (List<Map<?, ?>>) fire("rows", "IN_起始IP", new BigDecimal("3232235520")).get("OUT_对象");
		assertEquals(2, rows.size());
		assertEquals("浙江", rows.get(1).get("province"));
		// end_ip comes back as some Number type, which is why the check compares longValue.
		assertEquals(3232366591L, ((Number) rows.get(1).get("end_ip")).longValue());
		Map<String, Object> firstRow = fire("firstRow", "IN_起始IP", new BigDecimal("3232301056"));
		assertEquals(Boolean.TRUE, firstRow.get("OUT_结果"));
		assertEquals("浙江", firstRow.get("OUT_文本"));
		assertEquals("3232366591", firstRow.get("OUT_数值").toString());
		// No saved range starts at 1, so firstRow reports false in OUT_结果.
		assertEquals(Boolean.FALSE, fire("firstRow", "IN_起始IP", new BigDecimal("1")).get("OUT_结果"));
		// Two rows match the lower start, but only one matches the higher start.
		assertEquals(2, fire("count", "IN_起始IP", new BigDecimal("3232235520")).get("OUT_条数"));
		assertEquals(1, fire("count", "IN_起始IP", new BigDecimal("3232301056")).get("OUT_条数"));
	}

	@Test
	public void loopsFireTheRuleOncePerRow() throws Exception {
		// loop runs once per row, so two rows give OUT_条数 2. OUT_文本 holds the province of the last
		// row, 浙江.
		Map<String, Object> out = fire("loop", "IN_起始IP", new BigDecimal("3232235520"));
		assertEquals(2, out.get("OUT_条数"));
		assertEquals("浙江", out.get("OUT_文本"));
		out = fire("cacheLoop", "IN_起始IP", new BigDecimal("3232301056"));
		assertEquals(1, out.get("OUT_条数"));
		assertEquals("浙江", out.get("OUT_文本"));
	}

	@Test
	public void variablesReadGlobalsAndWriteSfVar() throws Exception {
		// The value is compared through toString, so its scale matters: 1.5 passes and 1.50 would
		// not.
		assertEquals("1.5", fire("getVar", "IN_省份", "").get("OUT_数值").toString());
		Connection conn = EngineSupport.dataSource().getConnection();
		try {
			// merge inserts the row or resets it to 18, so the check below sees only what setVar
			// wrote.
			conn.createStatement().execute("merge into sf_var(var_id, var_name, var_type, var_value) values('v1', '成年年龄', 'int', '18')");
			assertEquals(Boolean.TRUE, fire("setVar", "IN_省份", "20").get("OUT_结果"));
			// The row is read back over the same connection to confirm that the rule's write
			// reached sf_var.
			ResultSet rs = conn.createStatement().executeQuery("select var_value from sf_var where var_id='v1'");
			rs.next();
			assertEquals("20", rs.getString(1));
		} finally {
			conn.close();
		}
	}

	private static Map<String, Object> stat(String ruleId, String merchant, String period, String time, String amount)
			throws Exception {
		// The card is always C1. A null amount is passed as null instead of a BigDecimal.
		return fire(ruleId, "IN_卡号", "C1", "IN_商户", merchant, "IN_周期", period, "IN_交易时间", time, "IN_金额",
				amount == null ? null : new BigDecimal(amount));
	}

	/**
	 * count and sum belong to the first statistic, count2 and sum2 to the second. Sums are
	 * compared as strings, so scale matters: 50 is reported as 50.0.
	 */
	private static void assertStat(Map<String, Object> out, int count, String sum, int count2, String sum2) {
		assertNull(out.get(RuleSetInstance.errorMessage));
		assertEquals(count, out.get("OUT_笔数"));
		assertEquals(sum, out.get("OUT_金额").toString());
		assertEquals(count2, out.get("OUT_笔数2"));
		assertEquals(sum2, out.get("OUT_金额2").toString());
	}

	@Test
	public void statisticsCountAndSumTheWindowBeforeTheTransaction() throws Exception {
		// This is the first transaction on the card, so both statistics count only it: 1 and
		// 100.5.
		assertStat(stat("stat", "M1", "D", "2024-03-01 10:00:00", "100.5"), 1, "100.5", 1, "100.5");
		// This is a later transaction at merchant M2. The first pair counts both transactions
		// (100.5 + 50 = 150.5); the second pair counts only this one.
		assertStat(stat("stat", "M2", "D", "2024-03-01 12:00:00", "50"), 2, "150.5", 1, "50.0");
		// 一天的窗口(2024-03-01 11:00:00, 2024-03-02 11:00:00]不含10:00那笔
		assertStat(stat("stat", "M1", "D", "2024-03-02 11:00:00", "10"), 2, "60.0", 1, "10.0");
		// 同一匹配值同一时间再次记录只更新金额
		assertStat(stat("stat", "M1", "H", "2024-03-02 11:00:00", "12"), 1, "12.0", 1, "12.0");
		// 不带金额只统计; 一个月窗口; 五个参数的CountTransAmount2统计卡号下所有商户
		assertStat(stat("statQuery", "M1", "M", "2024-03-02 11:00:00", null), 3, "162.5", 3, "112.5");
	}

	@Test
	public void wrongArgumentsAreReported() throws Exception {
		// The error text is read from the output map under RuleSetInstance.errorMessage. It is
		// also passed as the assertion message, so a mismatch shows it.
		String error = (String) stat("statWrongSpan", "M1", "D", "2024-03-02 11:00:00", "10").get(RuleSetInstance.errorMessage);
		assertTrue(error, error.contains("Invalid paramaters for the Function @CountTransAmount"));
		error = (String) stat("stat", "M1", "Q", "2024-03-02 11:00:00", "10").get(RuleSetInstance.errorMessage);
		assertTrue(error, error.contains("不支持的统计周期【Q】"));
		// An IP with only three parts is rejected with an error instead of a fallback province.
		error = (String) fire("province", "IN_IP", "192.168.1").get(RuleSetInstance.errorMessage);
		assertTrue(error, error.contains("Invalid IP Address"));
	}
}

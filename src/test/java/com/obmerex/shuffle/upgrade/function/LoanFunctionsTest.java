/*
 * Calls the loan rule functions through the loan rule set, one rule per function, with positional
 * inputs x, y and z and any business objects the function reads. Successful calls must leave 异常信息
 * empty and return OUT_r; calls with wrong argument types must report SF30012 with the function's
 * usage text. Some tests use the database behind EngineSupport.dataSource: they read back inserted
 * rows and change RULE_ENGINE_SEQ, then restore it.
 */
package com.obmerex.shuffle.upgrade.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.upgrade.RuleSetInstance;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 贷款系统规则函数(003_shuffle): 经示例规则集loan(settings/rules/loan.rule)调用, 输入x、y、z, 结果在OUT_r;
 * 业务对象随输入传入, 由规则的扩展类放入资源图.
 */
public class LoanFunctionsTest {

	@BeforeClass
	public static void start() {
		EngineSupport.dataSource();
		EngineSupport.ruleBase();
	}

	/** 输入: 先x、y、z三个值(可少), 其后为业务对象的名、值对 */
	private static Map<?, ?> fire(String ruleId, Object[] xyz, Object... objects) throws Exception {
		// Letters come from "xyz" by index, so passing more than three values throws
		// StringIndexOutOfBoundsException.
		Map<String, Object> input = new HashMap<String, Object>();
		for (int i = 0; i < xyz.length; i++) {
			input.put(String.valueOf("xyz".charAt(i)), xyz[i]);
		}
		for (int i = 0; i < objects.length; i += 2) {
			input.put((String) objects[i], objects[i + 1]);
		}
		return new RuleSetInstance("loan").fireTargetRules(ruleId, input);
	}

	/**
	 * The rule id is the assertion message, so a failing check names the rule.
	 */
	private static Object r(String ruleId, Object[] xyz, Object... objects) throws Exception {
		Map<?, ?> out = fire(ruleId, xyz, objects);
		assertNull(ruleId, out.get("异常信息"));
		return out.get("OUT_r");
	}

	/**
	 * Every type error in these functions must be SF30012 plus the given usage text.
	 */
	private static void fails(String message, String ruleId, Object[] xyz, Object... objects) throws Exception {
		String error = String.valueOf(fire(ruleId, xyz, objects).get("异常信息"));
		assertTrue(error, error.contains("SF30012") && error.contains(message));
	}

	/**
	 * Wraps the varargs in an array so the business objects can follow as a second varargs list.
	 */
	private static Object[] xyz(Object... values) {
		return values;
	}

	/**
	 * Names and values alternate; all are strings, as the functions read them.
	 */
	private static KeyedCollection record(String... nameValues) {
		KeyedCollection record = new KeyedCollection();
		for (int i = 0; i < nameValues.length; i += 2) {
			record.put(nameValues[i], nameValues[i + 1]);
		}
		return record;
	}

	private static IndexedCollection records(KeyedCollection... elements) {
		IndexedCollection list = new IndexedCollection();
		for (KeyedCollection element : elements) {
			list.addDataElement(element);
		}
		return list;
	}

	@Test
	public void dateAndAgeHelpers() throws Exception {
		// 1990-07-01 to 2024-06-30 is one day short of 34 years, so 33; adding a month to
		// 2024-01-31 gives 2024-02-29; an empty start date gives 0.
		assertEquals(33, r("getAgeByBirthAndDate", xyz("1990-07-01", "2024-06-30")));
		assertEquals("2024-02-29", r("getDateByDateMonth", xyz("2024-01-31", 1)));
		assertEquals(34, r("getYearsByDate", xyz("1990-06-30", "2024-06-30")));
		assertEquals(0, r("getYearsByDate", xyz("", "2024-06-30")));
		assertEquals(23, r("getYearsByDateAndYM", xyz("2024-06-30", 2000, 7)));
		// The month must be numeric; "1" as a string is refused.
		fails("@CountTransAmount('dateStr','monthNum')", "getDateByDateMonth", xyz("2024-01-31", "1"));
	}
	@Test
	public void hostObjectReaders() throws Exception {
		// Field names are matched regardless of case, so LIC_CITY reads lic_city, and the empty
		// apply_amt reads as "0".
		KeyedCollection appl = record("apply_tnr", "12", "lic_city", "上海", "apply_amt", "");
		IndexedCollection appts = records(record("appt_type", "2", "appt_age", "40", "id_no", "110101198001011234"),
				record("appt_type", "1", "appt_age", "35", "appt_start_date", "1990-01-01"));
		assertEquals("上海", r("getLcAppl", xyz("LIC_CITY"), "LcApplObj", appl));
		assertEquals("0", r("getLcAppl", xyz("apply_amt"), "LcApplObj", appl));
		assertEquals("35", r("getLcApplAppt", xyz("1"), "LcApplApptObj", appts));
		assertEquals("0", r("getLcApplAppt", xyz("2"), "LcApplApptObj", appts));
		// The expected age is the year twelve months (apply_tnr) from today minus 1990, the start
		// year in the type-1 record.
		assertEquals(String.valueOf(LocalDate.now().plusMonths(12).getYear() - 1990),
				r("checkTermPlusAge", xyz("1"), "LcApplObj", appl, "LcApplApptObj", appts));
		// A plain Map is accepted in place of a KeyedCollection; a key it lacks reads as "".
		Map<String, String> row = Collections.singletonMap("loan_typ", "消费");
		assertEquals("消费", r("getLcApplApptLoan", xyz("LOAN_TYP"), "LcApplApptLoanObj", row));
		assertEquals("", r("getLcApptIndivLoan", xyz("indiv_name"), "LcApptIndivObj", row));
		assertEquals("消费", r("getLmApplDnInfo", xyz("loan_typ"), "lmApplDnObj", row));
		assertEquals("消费", r("getPLoanTyp", xyz("loan_typ"), "PLoanTypObj", row));
		// With two records the value comes from the last one, "房产".
		assertEquals("房产", r("getLcApplColl", xyz("coll_nm"), "LcApplCollObj", records(record("coll_nm", "车辆"), record("coll_nm", "房产"))));
		Map<String, Map<String, String>> colls = Collections.singletonMap("C1", Collections.singletonMap("coll_nm", "房产"));
		assertEquals("房产", r("getLcColl", xyz("coll_nm"), "LcCollObj", colls));
		assertEquals("房产", r("getLcCollDtl", xyz("coll_nm"), "LcCollDtlObj", colls));
		assertEquals("2024-06-30", r("getOpenDay", xyz(), "openday", "2024-06-30"));
		assertEquals("A", r("getSCoopr", xyz("coopr_lvl"), "SCooprObj", record("coopr_lvl", "A")));
		// Without an SCooprObj the reader returns "0".
		assertEquals("0", r("getSCoopr", xyz("coopr_lvl")));
		assertEquals("10", r("getSCoopr", xyz("coopr_lvl"), "SCooprObj", record("coopr_lvl", "10")));
		IndexedCollection busi = records(record("busi_city", "北京"), record("busi_city", "上海"));
		assertEquals("上海", r("getSCooprBusi", xyz("busi_city"), "SCooprBusiObj", busi, "LcApplObj", appl));
		// An empty LcApplObj yields the string "null", not null.
		assertEquals("null", r("getSCooprBusi", xyz("busi_city"), "SCooprBusiObj", busi, "LcApplObj", record()));
		assertEquals("Y", r("checkIsGuanzhu", xyz("1"), "custInfoMap", Collections.singletonMap("isSpecial", "Y")));
		fails("@ExecuteSQL('sql',value1,value2,....)", "getLcAppl", xyz(1), "LcApplObj", appl);
	}

	@Test
	public void checks() throws Exception {
		Map<String, String> overdue = new HashMap<String, String>();
		overdue.put("cardStatus", "正常");
		overdue.put("overdueResult", "未逾期");
		assertEquals("正常", r("cardStatusCheck", xyz(), "overdueMap", overdue));
		assertEquals("未逾期", r("overDueCheck", xyz(), "overdueMap", overdue));
		assertEquals(Boolean.TRUE, r("recordAlert", xyz()));
		assertEquals("true", r("checkAppAge", xyz("17,30", "1")));
		assertEquals("共同申请人年龄超出准入标准", r("checkAppAge", xyz("17,61", "1")));
		assertEquals("保证人年龄超出准入标准", r("checkAppAge", xyz("70", "2")));
		// One property of 120 with end year 2000, month 1, judged against openday 2024-06-30.
		Object[] ppty = { "openday", "2024-06-30", "LcApplCollObj", records(record("coll_typ", "100", "coll_seq", "C1")),
				"LcCollDtlObj", records(record("coll_seq", "C1", "ppty_cons_area", "120", "ppty_end_year", "2000",
						"ppty_end_mth", "1", "ppty_market_typ", "二手")) };
		// Only the thresholds change: area 90 with "20" gives false, raising the years to "30" or
		// the area to 150 gives true, and the area as a string is refused.
		assertEquals(Boolean.FALSE, r("runPptyAreaAndYears", xyz(90.0, "20", "二手"), ppty));
		assertEquals(Boolean.TRUE, r("runPptyAreaAndYears", xyz(90.0, "30", "二手"), ppty));
		assertEquals(Boolean.TRUE, r("runPptyAreaAndYears", xyz(150.0, "20", "二手"), ppty));
		fails("@CountTransAmount('dateStr','monthNum')", "runPptyAreaAndYears", xyz("90", "20", "二手"), ppty);
		fails("@校验申请人年龄", "checkAppAge", xyz(30, "1"));
	}

	@Test
	public void riskInfoList() throws Exception {
		// A list passed as retValueList receives one record per call, filled in by the function.
		IndexedCollection list = new IndexedCollection();
		r("addLcRiskInfo", xyz("1", "高"), "retValueList", list);
		r("addRiskInspectInfo", xyz("0", "中"), "retValueList", list);
		assertEquals(2, list.size());
		KeyedCollection first = (KeyedCollection) list.get(0);
		assertEquals("R01", first.get("rule_id"));
		assertEquals("申请人年龄准入", first.get("rule_desc"));
		assertEquals("高", first.get("risk_level"));
		assertEquals("逾期校验", ((KeyedCollection) list.get(1)).get("rule_desc"));
		// 未传入列表时写入函数自建的列表
		r("addLcRiskInfo", xyz("1", "高"));
		// A numeric flag is refused, and the list must keep its two records.
		fails("@增加风险拦截结果信息", "addLcRiskInfo", xyz(1, "高"), "retValueList", list);
		assertEquals(2, list.size());
	}

	@Test
	public void sequenceAndInserts() throws Exception {
		// Two calls in a row must return consecutive sequence numbers.
		BigDecimal seq = (BigDecimal) r("createCsSfiResultSeq", xyz());
		assertEquals(seq.add(BigDecimal.ONE), r("createCsSfiResultSeq", xyz()));
		r("saveCsSfiResult", xyz("1024", "通过"));
		r("saveCsSfiResultDtl", xyz(new BigDecimal("77"), "35", "未通过"));
		Connection conn = EngineSupport.dataSource().getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery(
					"select SUFF_SEQ, SUFF_TYP, SUFF_RESULT, LAST_CHG_USR from CS_SFI_RULE_RESULT where CS_SEQ = 1024");
			assertTrue(rs.next());
			// The saved row took its own number after seq, so SUFF_SEQ is larger.
			assertTrue(rs.getBigDecimal(1).compareTo(seq) > 0);
			assertEquals("CS01|通过|admin", rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
			rs = conn.createStatement().executeQuery(
					"select RULE_CDE, INDEX_NAME, INDEX_VALUE, INDEX_RESULT from CS_SFI_RULE_RESULT_DTL where SUFF_SEQ = 77");
			assertTrue(rs.next());
			assertEquals("R03|逾期天数|35|未通过", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
		} finally {
			conn.close();
		}
		// The master sequence number must be a BigDecimal; "77" as a string is refused.
		fails("主表序号", "saveCsSfiResultDtl", xyz("77", "35", "未通过"));
		// 序列用尽时报错, 不返回空序号
		BigDecimal top = seq.add(new BigDecimal(1000));
		conn = EngineSupport.dataSource().getConnection();
		try {
			// Restarting at top with maxvalue top lets one call return top and makes the next
			// exceed the limit, which must raise an error rather than return no number.
			conn.createStatement().execute("alter sequence RULE_ENGINE_SEQ restart with " + top + " maxvalue " + top);
			assertEquals(top, r("createCsSfiResultSeq", xyz()));
			fails("主表序号", "createCsSfiResultSeq", xyz());
		} finally {
			// Restarting past top with no limit leaves the sequence usable for later tests.
			conn.createStatement().execute("alter sequence RULE_ENGINE_SEQ restart with " + top.add(BigDecimal.ONE) + " no maxvalue");
			conn.close();
		}
		// The master CS_SEQ must be a string; the integer 1024 is refused.
		fails("@保存催收规则结果主表信息", "saveCsSfiResult", xyz(1024, "通过"));
	}
}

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
		Map<String, Object> input = new HashMap<String, Object>();
		for (int i = 0; i < xyz.length; i++) {
			input.put(String.valueOf("xyz".charAt(i)), xyz[i]);
		}
		for (int i = 0; i < objects.length; i += 2) {
			input.put((String) objects[i], objects[i + 1]);
		}
		return new RuleSetInstance("loan").fireTargetRules(ruleId, input);
	}

	private static Object r(String ruleId, Object[] xyz, Object... objects) throws Exception {
		Map<?, ?> out = fire(ruleId, xyz, objects);
		assertNull(ruleId, out.get("异常信息"));
		return out.get("OUT_r");
	}

	private static void fails(String message, String ruleId, Object[] xyz, Object... objects) throws Exception {
		String error = String.valueOf(fire(ruleId, xyz, objects).get("异常信息"));
		assertTrue(error, error.contains("SF30012") && error.contains(message));
	}

	private static Object[] xyz(Object... values) {
		return values;
	}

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
		assertEquals(33, r("getAgeByBirthAndDate", xyz("1990-07-01", "2024-06-30")));
		assertEquals("2024-02-29", r("getDateByDateMonth", xyz("2024-01-31", 1)));
		assertEquals(34, r("getYearsByDate", xyz("1990-06-30", "2024-06-30")));
		assertEquals(0, r("getYearsByDate", xyz("", "2024-06-30")));
		assertEquals(23, r("getYearsByDateAndYM", xyz("2024-06-30", 2000, 7)));
		fails("@CountTransAmount('dateStr','monthNum')", "getDateByDateMonth", xyz("2024-01-31", "1"));
	}
}

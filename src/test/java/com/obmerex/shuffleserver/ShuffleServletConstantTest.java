/*
 * Calls the studio servlet API through StudioClient to check constants, variables, trans records
 * and guide lines. Write calls carry the admin session map returned by login. The tests that log
 * in do so inside try/finally, so admin is logged off even when an assertion fails. Read calls
 * such as getConstant, getVariable, getTransList and getGuideLine are made after or without a
 * session and pass a plain map().
 */
package com.obmerex.shuffleserver;

import static com.obmerex.shuffleserver.StudioClient.call;
import static com.obmerex.shuffleserver.StudioClient.login;
import static com.obmerex.shuffleserver.StudioClient.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShuffleServletConstantTest {

	@BeforeClass
	public static void start() throws Exception {
		StudioClient.start();
	}

	private static Map item(String id, String name, String value) {
		// Every entry built here is typed int with the same description. The call sites key each
		// entry by its varid.
		return map("varid", id, "varname", name, "vartype", "int", "varvalue", value, "vardesc", "说明");
	}

	@Test
	public void constantsAndVariablesAreReplacedAsAWhole() throws Exception {
		// Without a session, setConstant fails with a timeout message that names user null.
		assertEquals("用户[null]操作超时，请重新登录！", call("setConstant", map("i11_c1", item("i11_c1", "上限", "100"))).getInfo());
		Map admin = login("admin");
		try {
			// setConstant with no entries is refused.
			assertEquals("设置规则常量失败", call("setConstant", admin).getInfo());
			assertTrue(call("setConstant", admin, "i11_c1", item("i11_c1", "上限", "100")).isFlag());
			assertEquals("100", ((Map) ((Map) call("getConstant", map()).getObj()).get("i11_c1")).get("varvalue"));
			assertTrue(call("setVariable", admin, "i11_v1", item("i11_v1", "下限", "5")).isFlag());
		} finally {
			call("logoff", admin);
		}
		// This read runs after logoff, so getVariable needs no session.
		Map vars = (Map) call("getVariable", map()).getObj();
		assertEquals("下限", ((Map) vars.get("i11_v1")).get("varname"));
	}

	@Test
	public void transKeepTheirRules() throws Exception {
		Map admin = login("admin");
		try {
			// newTrans without an id is refused.
			assertEquals("新建规则交易失败", call("newTrans", admin, "name", "无ID").getInfo());
			assertTrue(call("newTrans", admin, "id", "i11_t1", "name", "交易一", "desc", "", "permission", "", "ext", "").isFlag());
			assertTrue(call("updateTrans", admin, "id", "i11_t1", "name", "交易壹", "desc", "改", "permission", "", "ext", "").isFlag());
			// saveTrans links rule adult of rule set demo. saveTransByRule then adds score to the
			// same trans, and the list shows both in that order.
			assertTrue(call("saveTrans", admin, "id", "i11_t1", "ruleMap", map("demo", Arrays.asList("adult"))).isFlag());
			Map transMap = map("i11_t1", "");
			assertTrue(call("saveTransByRule", admin, "rulesetid", "demo", "ruleid", "score", "transMap", transMap).isFlag());
			Map trans = (Map) ((Map) call("getTransList", map("sysid", "")).getObj()).get("i11_t1");
			assertEquals("交易壹", trans.get("name"));
			assertEquals(Arrays.asList("adult", "score"), ((Map) trans.get("ruleMap")).get("demo"));
			assertTrue(call("removeTrans", admin, "id", "i11_t1").isFlag());
		} finally {
			call("logoff", admin);
		}
		// Once removeTrans has run, the list no longer holds i11_t1.
		assertFalse(((Map) call("getTransList", map()).getObj()).containsKey("i11_t1"));
	}

	@Test
	public void guideLineListsTheIndicators() throws Exception {
		Connection conn = EngineSupport.dataSource().getConnection();
		try {
			// merge inserts or overwrites the guide line row directly in the database, so reruns
			// do not fail on a duplicate key. getGuideLine then maps the id to its name.
			conn.createStatement().execute("merge into sf_guideline(gl_id, gl_name, gl_type, gl_value) values('i11_g1', '年龄段', 'number', '0')");
		} finally {
			conn.close();
		}
		assertEquals("年龄段", ((Map) call("getGuideLine", map()).getObj()).get("i11_g1"));
	}
}

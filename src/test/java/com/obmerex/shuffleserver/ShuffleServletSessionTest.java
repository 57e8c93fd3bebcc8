/*
 * Checks ShuffleServlet's login, permission and session-expiry handling, plus the system calls
 * that work without a session. The tests depend on the server's user store: each test user's
 * password equals its name, and viewer lacks the create and deleteApp permissions. The timeout
 * test changes the AccessManager singleton's login timeout and restores it in finally, so other
 * tests in the same JVM see the original value.
 */
package com.obmerex.shuffleserver;

import static com.obmerex.shuffleserver.StudioClient.call;
import static com.obmerex.shuffleserver.StudioClient.login;
import static com.obmerex.shuffleserver.StudioClient.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffleserver.manager.AccessManager;
import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShuffleServletSessionTest {

	@BeforeClass
	public static void start() throws Exception {
		StudioClient.start();
	}

	@Test
	public void loginChecksPasswordAndPermissions() throws Exception {
		// A wrong password is rejected with a message and no session is created; viewer's real
		// login follows.
		assertEquals("password输入错误！", call("login", map("userName", "viewer", "password", "x")).getInfo());
		Map viewer = login("viewer");
		// A second login of a user who already has a session is refused, not replaced.
		ReturnObj ret = call("login", map("userName", "viewer", "password", "viewer"));
		assertEquals("用户[viewer]已登录！", ret.getInfo());
		assertEquals("viewer", ((UserInfo) call("getLoginUser", viewer).getObj()).getUserName());
		// The "function" reply is a FunctionsWrapper rather than a ReturnObj, so invoke is used
		// instead of call.
		assertFalse(((List) ((FunctionsWrapper) StudioClient.invoke("function", viewer)).functions).isEmpty());
		assertEquals("用户[viewer]没有操作[create]权限！", call("create", viewer, "id", "i11_no").getInfo());
		assertEquals("用户[viewer]没有操作[deleteApp]权限！", call("deleteApp", viewer, "forder", "i11_no").getInfo());
		// A request naming an unknown user, with no sessionId, is rejected before any permission
		// check.
		assertEquals("用户[nobody]不存在！", call("list", map("userName", "nobody")).getInfo());
		call("logoff", viewer);
		// After logoff, the old session map gets the same timeout message as an expired session
		// (compare the next test).
		assertEquals("用户[viewer]操作超时，请重新登录！", call("list", viewer).getInfo());
	}

	@Test
	public void idleSessionTimesOut() throws Exception {
		Map editor = login("editor");
		AccessManager manager = AccessManager.getInstance();
		// The current timeout is kept so that finally can put it back; setLoginTimeOut takes a
		// string.
		long timeOut = manager.getLoginTimeOut();
		manager.setLoginTimeOut("1");
		try {
			// Polls every 200 ms, for up to 40 s, until the manager no longer reports editor as
			// logged in. If the deadline passes, the final assert decides the outcome.
			long end = System.currentTimeMillis() + 40000;
			while (manager.userHasLogin("editor") && System.currentTimeMillis() < end)
				Thread.sleep(200);
		} finally {
			manager.setLoginTimeOut(String.valueOf(timeOut));
		}
		assertEquals("用户[editor]操作超时，请重新登录！", call("list", editor).getInfo());
	}

	@Test
	public void systemCallsNeedNoLogin() throws Exception {
		// time needs no login and returns a string of exactly 14 digits.
		assertTrue(((String) call("time", map()).getObj()).matches("\\d{14}"));
		// 编辑器协议之外的类型不反序列化
		assertFalse(call("time", map("file", new File("x"))).isFlag());
		assertEquals("java:comp/env/jdbc/shuffle", call("getProperties", map("propKey", "JNDIName")).getObj());
		// An unknown property key gives a failed reply rather than a null value.
		assertFalse(call("getProperties", map("propKey", "none")).isFlag());
		assertEquals("系统管理员", ((Map) call("getAllRoles", map()).getObj()).get("role1"));
		assertEquals("秘书岗", ((Map) call("getAllGroups", map()).getObj()).get("duty1"));
		assertEquals("张三", ((Map) call("getAllUsers", map()).getObj()).get("user1"));
		assertEquals("com.obmerex.shuffleserver.manager.PublishExtClass",
				((Map) call("getExtClass", map()).getObj()).get("发布扩展示例"));
		// importParam returns the rule set's parameters: demo has two inputs, while an unknown
		// name still yields a list whose first input is IN_客户号.
		Map params = (Map) call("importParam", map("ruleSetName", "demo")).getObj();
		assertEquals(2, ((List) params.get("in")).size());
		params = (Map) call("importParam", map("ruleSetName", "unknown")).getObj();
		assertEquals("IN_客户号", ((Map) ((List) params.get("in")).get(0)).get("name"));
		assertTrue(((Map) call("getRules", map()).getObj()).containsKey("DEMO"));
		// StudioClient puts the method text after "?method=", so the extra query parameters ride
		// along in it; the map carries the rule inputs.
		Map out = (Map) call("invokeshuffle&ruleSetName=demo&ruleName=adult",
				map("IN_年龄", 20, "IN_收入", new BigDecimal("1000"))).getObj();
		assertEquals("成年", out.get("OUT_结论"));
	}
}

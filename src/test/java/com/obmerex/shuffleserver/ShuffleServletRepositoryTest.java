/*
 * Drives the rule-set repository calls of ShuffleServlet end to end through StudioClient, which
 * sends each request map to the embedded server and returns its ReturnObj. Each test logs users
 * in, takes a rule set through its lifecycle, and asserts either the reply flag or the exact
 * message text. One test covers create, save, check-in, check-out, versions and publish; the other
 * covers retrieve, move, rename and delete. The publish test then runs the published rule through
 * ShuffleRunServlet to prove the engine loaded the new file. Every test logs its users off in
 * finally, because a second login of a logged-in user is refused.
 */
package com.obmerex.shuffleserver;

import static com.obmerex.shuffleserver.StudioClient.call;
import static com.obmerex.shuffleserver.StudioClient.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.SfClient;
import com.obmerex.shuffle.WebServer;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShuffleServletRepositoryTest {

	/**
	 * StudioClient.start is guarded by a static flag, so the servlet paths are redirected only
	 * once per JVM even when both test classes call it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		StudioClient.start();
	}

	/**
	 * Copies the engine home's demo rule and rewrites every occurrence of its root id and of the
	 * '成年' literal. For example, source("i11_lc", "已成年") gives a rule set that concludes 已成年, so
	 * the published result can be told apart from demo's.
	 */
	private static String source(String id, String conclusion) throws Exception {
		return new String(Files.readAllBytes(new File(EngineSupport.home(), "rules/demo.rule").toPath()), "UTF-8")
				.replace("id=\"demo\"", "id=\"" + id + "\"").replace("'成年'", "'" + conclusion + "'");
	}

	/**
	 * The "list" reply holds a Map whose "ruleSets" entry is itself a ReturnObj wrapping a List of
	 * RuleSetInfo. The list is searched linearly by id, and null is returned when no entry
	 * matches.
	 */
	private static RuleSetInfo info(Map session, String id) throws Exception {
		Map lists = (Map) call("list", session).getObj();
		for (Object o : (List) ((ReturnObj) lists.get("ruleSets")).getObj())
			if (((RuleSetInfo) o).getId().equals(id))
				return (RuleSetInfo) o;
		return null;
	}

	/** 发布后文件监听装载规则集, 经ShuffleRunServlet调用直到得出结论(限时) */
	private static Object fire(String ruleSetId) throws Exception {
		SfClient client = new SfClient(WebServer.url() + "/ShuffleRunServlet");
		// Age 20 and income 1000 are the inputs the session test also uses for demo's adult rule,
		// where they yield 成年.
		Map input = StudioClient.map("IN_年龄", 20, "IN_收入", new BigDecimal("1000"));
		// Publishing only writes the .rule file, and the engine picks it up later. So the call is
		// retried every 100 ms until flag is the string "true" or 30 s have passed. After a
		// timeout, the last reply is used as it stands.
		long end = System.currentTimeMillis() + 30000;
		Map ret;
		do {
			Thread.sleep(100);
			ret = (Map) client.invokeServlet("invokeRuleWithFields",
					StudioClient.map("ruleSetId", ruleSetId, "ruleId", "adult", "input", input));
		} while (!"true".equals(ret.get("flag")) && System.currentTimeMillis() < end);
		return ((Map) ret.get("info")).get("OUT_结论");
	}

	@Test
	public void createCheckInCheckOutPublish() throws Exception {
		// Two users are needed so that one can hold the lock while the other is refused.
		Map admin = login("admin");
		Map editor = login("editor");
		try {
			assertTrue(call("createApp", admin, "forder", "i11app", "cnname", "测试分类", "descInfo", "").isFlag());
			// A second createApp with the same forder must fail with the duplicate-category
			// message.
			assertEquals("该应用分类已存在，请更换名称", call("createApp", admin, "forder", "i11app").getInfo());
			assertTrue(call("create", admin, "id", "i11_lc", "name", "生命周期", "desc", "测试", "forder", "i11app",
					"publishext", "com.obmerex.shuffleserver.manager.PublishExtClass").isFlag());
			assertTrue(call("ifRuleSetExist", admin, "id", "i11_lc").isFlag());
			RuleSetWrapper wrapper = RuleSetWrapper.createRuleSet("i11_lc", "生命周期");
			wrapper.setSource(source("i11_lc", "已成年"));
			// Saving leaves the rule set checked out to the saving user, as the next two asserts
			// show.
			assertTrue(call("save", admin, "rsWra", wrapper).isFlag());
			RuleSetInfo info = info(admin, "i11_lc");
			assertEquals("admin", info.getCheckOut());
			assertNull(info.levels);
			// open reports editable only for the user holding the checkout.
			assertEquals(Boolean.TRUE, ((Map) call("open", admin, "rsId", "i11_lc").getObj()).get("editable"));
			// Checking in as version 1 releases admin's lock, so editor can check out next.
			assertTrue(call("checkIn", admin, "name", "i11_lc", "version", "1", "versionDesc", "初版").isFlag());

			assertTrue(call("checkOut", editor, "name", "i11_lc").isFlag());
			// While editor holds the lock, admin's checkout is refused and open reports it as not
			// editable.
			assertEquals("该规则集已被用户editor锁定", call("checkOut", admin, "name", "i11_lc").getInfo());
			assertEquals(Boolean.FALSE, ((Map) call("open", admin, "rsId", "i11_lc").getObj()).get("editable"));
			assertTrue(call("checkIn", editor, "name", "i11_lc", "version", "2", "versionDesc", "二版").isFlag());
			// Two check-ins have produced two history entries, and version 1 can still be loaded
			// by number.
			assertEquals(2, ((List) call("history", admin, "rsId", "i11_lc").getObj()).size());
			assertEquals("i11_lc", ((RuleSetWrapper) call("version", admin, "rsId", "i11_lc", "version", "1").getObj()).getId());

			// editor lacks the publish permission; admin's publish of version 2 writes
			// rules/<forder>/<id>.rule under the engine home.
			assertEquals("用户[editor]没有操作[publish]权限！", call("publish", editor, "id", "i11_lc", "version", "2").getInfo());
			assertTrue(call("publish", admin, "id", "i11_lc", "version", "2").isFlag());
			assertTrue(new File(EngineSupport.home(), "rules/i11app/i11_lc.rule").isFile());
			// The conclusion must come from the source saved above, which shows that the published
			// version carries that content.
			assertEquals("已成年", fire("i11_lc"));
			ModelWrapper rule = (ModelWrapper) call("getRule", admin, "ruleSetId", "i11_lc", "ruleId", "adult").getObj();
			assertTrue(rule.getSource().contains("已成年"));
			assertEquals("i11_lc", ((RuleSetWrapper) call("getRuleSet", admin, "ruleSetId", "i11_lc").getObj()).getId());
		} finally {
			// Logging off in finally keeps a failed assert from leaving users logged in, which
			// would make later login calls throw.
			call("logoff", admin);
			call("logoff", editor);
		}
	}

	@Test
	public void retrieveMoveRenameAndDelete() throws Exception {
		Map admin = login("admin");
		try {
			// Setup calls are not asserted; they build i11_mv in folder i11from with checked-in
			// versions 1 and 2.
			call("createApp", admin, "forder", "i11from", "cnname", "分类一", "descInfo", "");
			call("createApp", admin, "forder", "i11to", "cnname", "分类二", "descInfo", "");
			call("create", admin, "id", "i11_mv", "name", "移动", "desc", "", "forder", "i11from");
			call("checkIn", admin, "name", "i11_mv", "version", "1", "versionDesc", "");
			call("checkOut", admin, "name", "i11_mv");
			call("checkIn", admin, "name", "i11_mv", "version", "2", "versionDesc", "");
			// Retrieving version 1 leaves the rule set checked out to admin, so it must be checked
			// in again, here as version 3.
			assertEquals("恢复成功", call("retrieve", admin, "name", "i11_mv", "version", "1").getInfo());
			assertEquals("admin", info(admin, "i11_mv").getCheckOut());
			call("checkIn", admin, "name", "i11_mv", "version", "3", "versionDesc", "");

			// After the move, i11to holds a rule set and cannot be deleted, while the now empty
			// i11from can.
			assertTrue(call("move", admin, "rsId", "i11_mv", "forder", "i11to").isFlag());
			assertEquals("该应用分类下存在规则集，无法删除！", call("deleteApp", admin, "forder", "i11to").getInfo());
			assertTrue(call("deleteApp", admin, "forder", "i11from").isFlag());
			// History follows the new id and keeps all three versions.
			assertTrue(call("rename", admin, "oldId", "i11_mv", "id", "i11_rn", "name", "改名", "desc", "").isFlag());
			assertEquals(3, ((List) call("history", admin, "rsId", "i11_rn").getObj()).size());
			// Nothing here was published, so after deleting version 3 and then the unpublished
			// versions, history reports failure.
			assertTrue(call("deleteversion", admin, "rsId", "i11_rn", "version", "3").isFlag());
			assertTrue(call("deleteUnpublished", admin, "rsId", "i11_rn").isFlag());
			assertFalse(call("history", admin, "rsId", "i11_rn").isFlag());
			// delAll "yes" removes the rule set itself, so ifRuleSetExist then fails.
			assertTrue(call("delete", admin, "rsId", "i11_rn", "delAll", "yes").isFlag());
			assertFalse(call("ifRuleSetExist", admin, "id", "i11_rn").isFlag());
			assertNull(call("recordStudioOperation", admin, "TRANS_TYPE", "ruleset", "OPERATION_TYPE", "delete",
					"OPERATION_CONTENT", "i11_rn").getInfo());
		} finally {
			call("logoff", admin);
		}
	}
}

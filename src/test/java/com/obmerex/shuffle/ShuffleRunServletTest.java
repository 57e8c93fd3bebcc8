/*
 * Exercises the rule servlet end to end over HTTP. Each test builds a request map and sends it
 * through the shared client under an action name. The answer is a map whose "flag" is the string
 * "true" or "false" and whose "info" holds outputs or error details. The stop/start test rewrites
 * the rule file on disk, then polls the RuleBase in this JVM until the file watcher has reloaded
 * the rule. It relies on the web app using that same RuleBase. The last test skips the client and
 * posts a raw serialized map.
 */
package com.obmerex.shuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;

import java.io.File;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShuffleRunServletTest {

	private static SfClient client;

	@BeforeClass
	public static void start() {
		// The first WebServer.url() call starts the embedded server, so this also starts the
		// application once for the class.
		client = new SfClient(WebServer.url() + "/ShuffleRunServlet");
	}

	/**
	 * The input may be null, as in the stopRule and startRule calls, which need only the two ids.
	 */
	private static Map request(String ruleSetId, String ruleId, Map input) {
		Map map = new HashMap();
		map.put("ruleSetId", ruleSetId);
		map.put("ruleId", ruleId);
		map.put("input", input);
		return map;
	}

	/**
	 * Income is a fixed BigDecimal 1000, so only the integer age changes between calls.
	 */
	private static Map age(int age) {
		Map input = new HashMap();
		input.put("IN_年龄", age);
		input.put("IN_收入", new BigDecimal("1000"));
		return input;
	}

	@Test
	public void invokeRuleWithFieldsFiresTheRule() {
		Map ret = (Map) client.invokeServlet("invokeRuleWithFields", request("demo", "adult", age(20)));
		assertEquals("true", ret.get("flag"));
		assertEquals("成年", ((Map) ret.get("info")).get("OUT_结论"));
	}

	@Test
	public void invokeTransRunsEachRuleOfTheTrans() {
		Map map = new HashMap();
		map.put("transId", "trans_demo");
		map.put("input", age(16));
		Map ret = (Map) client.invokeServlet("invokeTrans", map);
		assertEquals("true", ret.get("flag"));
		Map info = (Map) ret.get("info");
		assertEquals("未成年", info.get("OUT_结论"));
		// compareTo is used instead of equals so that a different scale, such as 1560.00, still
		// passes.
		assertEquals(0, new BigDecimal("1560").compareTo(new BigDecimal(info.get("OUT_额度").toString())));
	}

	@Test
	public void unknownActionAnswersTheHelpText() {
		Map ret = (Map) client.invokeServlet("deleteRule", new HashMap());
		assertEquals("false", ret.get("flag"));
		// An action the servlet does not know gets flag "false" and help text that lists the valid
		// actions.
		assertTrue(((String) ret.get("info")).contains("invokeRuleWithFields"));
	}

	@Test
	public void unknownRuleSetIsReportedInTheAnswer() {
		Map ret = (Map) client.invokeServlet("invokeRuleWithFields", request("no_such_set", "adult", age(20)));
		assertEquals("false", ret.get("flag"));
		assertTrue(((Map) ret.get("info")).containsKey("异常信息"));
		// stopRule also answers "false" instead of throwing when the rule set does not exist.
		ret = (Map) client.invokeServlet("stopRule", request("no_such_set", "adult", null));
		assertEquals("false", ret.get("flag"));
	}

	private static int runStatus(String ruleSetId, String ruleId) {
		RuleSet set = RuleBase.getInstance().getRuleSet(ruleSetId);
		// Returns -1 when the set or the rule is missing, for example mid-reload, so the poller
		// keeps waiting.
		return set == null || !set.containsRule(ruleId) ? -1 : set.getRule(ruleId).runStatus;
	}

	/** 文件监听重新加载之后再调用规则, 直到规则为该状态且启用时得出结论(限时) */
	private static Map fireWhenReloaded(int status) throws InterruptedException {
		// Thirty-second deadline. When it passes, the last answer, possibly null, is returned and
		// the caller's assertion fails.
		long end = System.currentTimeMillis() + 30000;
		Map ret = null;
		// For status 2 any answer ends the loop. For status 0 an answer without OUT_结论, such as an
		// error answer, is retried until the deadline.
		do {
			Thread.sleep(100);
			if (runStatus("demo", "adult") == status) {
				ret = (Map) client.invokeServlet("invokeRuleWithFields", request("demo", "adult", age(20)));
			}
		} while ((ret == null || status == 0 && !((Map) ret.get("info")).containsKey("OUT_结论")) && System.currentTimeMillis() < end);
		return ret;
	}

	@Test
	public void stopRuleAndStartRuleRewriteTheRuleFile() throws Exception {
		// demo.rule中的adult没有runStatus属性
		File file = new File(EngineSupport.home(), "rules/demo.rule");
		// demo.rule starts without a runStatus attribute, and stopRule writes runStatus="2" into
		// the file itself.
		Map ret = (Map) client.invokeServlet("stopRule", request("demo", "adult", null));
		assertEquals("true", ret.get("flag"));
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("runStatus=\"2\""));
		// A stopped rule still answers, but with flag "false".
		assertEquals("false", fireWhenReloaded(2).get("flag"));

		ret = (Map) client.invokeServlet("startRule", request("demo", "adult", null));
		assertEquals("true", ret.get("flag"));
		// Waits for status 0 and an answer that carries the conclusion.
		ret = fireWhenReloaded(0);
		assertEquals(String.valueOf(ret), "成年", ((Map) ret.get("info")).get("OUT_结论"));
	}

	@Test
	public void requestWithAClassOutsideTheAllowedPackagesIsRefused() throws Exception {
		Map map = request("demo", "adult", age(20));
		// A File is serializable, so the map is written out normally, and the servlet has to
		// reject it while reading.
		map.put("file", new File("x"));
		HttpURLConnection conn = (HttpURLConnection) new URL(WebServer.url()
				+ "/ShuffleRunServlet?invokeRuleWithFields").openConnection();
		conn.setDoOutput(true);
		try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
			out.writeObject(map);
		}
		// getResponseCode sends the request and waits for the answer, and 500 means the read was
		// refused.
		assertEquals(500, conn.getResponseCode());
	}
}

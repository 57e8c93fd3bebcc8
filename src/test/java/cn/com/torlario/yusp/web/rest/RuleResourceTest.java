/*
 * Exercises the shuffle REST API over real HTTP against the server address from WebServer.url().
 * Each test sends one request through call and checks the data field of the JSON reply against the
 * demo rule set, transaction and constants.
 */
package cn.com.torlario.yusp.web.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obmerex.shuffle.WebServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class RuleResourceTest {

	private static String api;

	private static final ObjectMapper mapper = new ObjectMapper();

	@BeforeClass
	public static void start() {
		api = WebServer.url() + "/api/shuffle/";
	}

	/**
	 * Sends GET when body is null; a body makes HttpURLConnection send POST via setDoOutput. Any
	 * status other than 200, or a non-JSON content type, fails the test before the body is read.
	 */
	private static JsonNode call(String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(api + path).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(200, conn.getResponseCode());
		assertTrue(conn.getContentType().startsWith("application/json"));
		try (InputStream in = conn.getInputStream()) {
			// Only the data field is returned; if the reply lacks it, get yields null.
			return mapper.readTree(in).get("data");
		}
	}

	@Test
	public void findAllRuleSetIdsListsTheLoadedSets() throws Exception {
		assertTrue(call("findAllRuleSetIds", null).toString().contains("DEMO"));
	}

	@Test
	public void findRuleIdListByRuleSetIdListsTheRules() throws Exception {
		// Order matters: adult must be listed before score.
		assertEquals("[\"adult\",\"score\"]", call("findRuleIdListByRuleSetId?ruleSetId=DEMO", null).toString());
	}

	@Test
	public void findRuleSetIdInfoByIdWritesTheRuleSetWithItsRules() throws Exception {
		// Queried with lower-case demo while the listing reports DEMO, so this test expects the
		// lookup to accept that id.
		JsonNode set = call("findRuleSetIdInfoById?ruleSetId=demo", null);
		assertEquals("示例规则集", set.get("name").asText());
		assertEquals("adult", set.get("rules").get(0).get("id").asText());
	}

	@Test
	public void findTransConfigInfoByIdWritesTheTrans() throws Exception {
		assertTrue(call("findTransConfigInfoById?transId=trans_demo", null).toString().contains("score"));
	}

	@Test
	public void findGlobalConstMapWritesTheConstants() throws Exception {
		assertEquals("18", call("findGlobalConstMap", null).get("成年年龄").asText());
	}

	@Test
	public void fireTargetRuleTakesTheInputFromTheBody() throws Exception {
		// JSON body keys are the rule inputs; with age 16 the adult rule is expected to answer
		// 未成年.
		JsonNode out = call("fireTargetRule?ruleSetId=demo&ruleId=" + URLEncoder.encode("adult", "UTF-8"),
				"{\"IN_年龄\":16,\"IN_收入\":1000}");
		assertEquals("未成年", out.get("OUT_结论").asText());
	}
}

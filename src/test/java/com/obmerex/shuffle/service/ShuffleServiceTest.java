/*
 * Calls the SOAP service through an Apache CXF JAX-WS proxy at /services/ShuffleService on the
 * embedded server. Inputs and outputs are arrays of name/value units, and outputs are turned into
 * maps for the assertions. The last test runs the client's own main, which uses a fixed address,
 * so it is skipped unless the server got port 8080.
 */
package com.obmerex.shuffle.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.obmerex.shuffle.WebServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShuffleServiceTest {

	private static ShuffleService service;

	@BeforeClass
	public static void start() {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(ShuffleService.class);
		factory.setAddress(WebServer.url() + "/services/ShuffleService");
		// The proxy is built once per class. WebServer.url() starts the server if no earlier test
		// has.
		service = (ShuffleService) factory.create();
	}

	private static ParamUnit param(String name, String value) {
		ParamUnit unit = new ParamUnit();
		unit.setParamNm(name);
		unit.setParamVal(value);
		return unit;
	}

	/**
	 * If two units share a name, the later one overwrites the earlier.
	 */
	private static Map<String, String> map(ParamUnit[] units) {
		Map<String, String> map = new HashMap<String, String>();
		for (ParamUnit unit : units) {
			map.put(unit.getParamNm(), unit.getParamVal());
		}
		return map;
	}

	/**
	 * All values are strings and only the age changes. With "58" the rule answers a refusal; with
	 * "38" the trans passes.
	 */
	private static ParamUnit[] riskInput(String age) {
		return new ParamUnit[] { param("IN_审批金额", "10000.89"), param("IN_存量贷款余额", "120000.12"),
				param("IN_申请人年龄", age), param("IN_贷款期限", "59"), param("IN_申请人性别", "10"),
				param("IN_贷款到期日", "20201002"), param("IN_申请人出生日期", "19831117") };
	}

	@Test
	public void fireTargetRuleAnswersTheOutputs() throws Exception {
		InputParamUnit input = new InputParamUnit();
		input.setRuleSetId("risk_resu_consume");
		input.setRuleId("risk_resu_05");
		input.setParams(riskInput("58"));
		Map<String, String> out = map(service.fireTargetRule(input));
		assertEquals("拒绝", out.get("OUT_风险结论"));
		assertEquals("贷款到期时年龄超限", out.get("OUT_风险提示"));
	}

	@Test
	public void fireTargetTransRunsTheTrans() throws Exception {
		Map<String, String> out = map(service.fireTargetTrans("trans_risk", riskInput("38")));
		assertEquals("通过", out.get("OUT_风险结论"));
	}

	@Test
	public void testAnswersSuccess() {
		assertEquals("success", service.test());
	}

	@Test
	public void clientMainCallsTestThroughTheSpringBean() {
		// assumeTrue marks the test as skipped, not failed, when the server fell back to a random
		// port.
		assumeTrue("8080端口被占用", WebServer.port() == WebServer.DEFAULT_PORT);
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes sure everything main printed is in the buffer. The original stream is
		// put back in finally.
		System.setOut(new PrintStream(buffer, true));
		try {
			ShuffleServiceClient.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim drops the trailing line break so endsWith sees the last printed word.
		assertTrue(buffer.toString(), buffer.toString().trim().endsWith("success"));
	}
}

/*
 * Checks the invokeRuleWithDomains call of ShuffleRunServlet end to end. Domains go to the
 * servlet's service method as a Java-serialized map, and the serialized reply map is read back.
 * The test first waits for the table models to load. It then sends a matching domain list and one
 * with an unknown table.
 */
package com.obmerex.shuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.upgrade.domain.DomainTableLoader;
import com.yucheng.cmis.pub.CMISDomain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * ShuffleRunServlet的域方式规则调用(invokeRuleWithDomains): 域的表名经settings/tables的表模型转为规则参数
 */
public class ShuffleRunServletDomainTest {

	@BeforeClass
	public static void start() throws Exception {
		EngineSupport.ruleBase();
		// Polls every 50 ms for up to 10 seconds; on timeout it returns quietly, and the test's
		// assertions fail instead.
		long end = System.currentTimeMillis() + 10000;
		while (DomainTableLoader.getInstance().findTableModelByTableDbNm("LC_APPT_INDIV") == null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	private static CMISDomain domain(String alias, String tableName, String... nameValues) {
		Map<String, Object> data = new HashMap<String, Object>();
		// nameValues alternates column name and value; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nameValues.length; i += 2) {
			data.put(nameValues[i], nameValues[i + 1]);
		}
		return new CMISDomain(alias, tableName, data);
	}

	/** 以序列化的Map为请求体调用Servlet, 返回反序列化的应答 */
	private static Map<?, ?> post(List<CMISDomain> domains) throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("ruleSetId", "loan");
		body.put("ruleId", "domainAge");
		body.put("input", domains);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(body);
		out.close();
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ShuffleRunServlet");
		// The query string alone selects the domain action; the serialized map is the whole body.
		request.setQueryString("invokeRuleWithDomains");
		request.setContent(bytes.toByteArray());
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ShuffleRunServlet().service(request, response);
		return (Map<?, ?>) new ObjectInputStream(new ByteArrayInputStream(response.getContentAsByteArray())).readObject();
	}

	@Test
	public void domainsBecomeRuleParameters() throws Exception {
		List<CMISDomain> domains = new ArrayList<CMISDomain>();
		// The table name is given in lower case and includes an extra column unknown; both are
		// expected to be tolerated.
		domains.add(domain("appt", "lc_appt_indiv", "indiv_name", "张三", "birth_dt", "1990-07-01", "unknown", "x"));
		domains.add(domain("appl", "LC_APPL", "apply_dt", "2024-06-30"));
		Map<?, ?> ret = post(domains);
		assertEquals(ret.toString(), "true", ret.get("flag"));
		Map<?, ?> info = (Map<?, ?>) ret.get("info");
		// Birth 1990-07-01 to application 2024-06-30 is 34 calendar years, minus one because the
		// birthday is a day away, giving 33; the value is expected as an Integer.
		assertEquals(33, info.get("OUT_r"));
		assertEquals("张三", info.get("OUT_姓名"));
		// 表模型不存在的域不传入规则, 规则取不到申请日期而出错
		domains.set(1, domain("appl", "LC_APPL_UNKNOWN", "apply_dt", "2024-06-30"));
		ret = post(domains);
		assertEquals("false", ret.get("flag"));
		info = (Map<?, ?>) ret.get("info");
		assertTrue(ret.toString(), !info.containsKey("IN_申请日期") && info.containsKey("异常信息"));
	}
}

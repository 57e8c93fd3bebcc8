/*
 * Drives the JSP management pages the way a browser would, after preparing data through the studio
 * API in StudioClient. An admin session imports a copy of rules/kinds.rule as i11_kinds, checks it
 * in, sets a constant and a variable, and logs off. The pages are then used to log in, edit the
 * constant and variable, export a rule table as an Excel sheet, and log off. open keeps the
 * session cookie in a static field, so all page requests share one session and must run in this
 * order.
 */
package com.obmerex.shuffleserver;

import static com.obmerex.shuffleserver.StudioClient.call;
import static com.obmerex.shuffleserver.StudioClient.login;
import static com.obmerex.shuffleserver.StudioClient.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.WebServer;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShuffleManagePagesTest {

	/**
	 * This holds the name=value part of the last Set-Cookie header received. It is null until the
	 * first response sets one.
	 */
	private static String cookie;

	@BeforeClass
	public static void start() throws Exception {
		StudioClient.start();
	}

	/** 像浏览器一样请求页面: form为GBK编码的表单(页面字符集GBK), 返回按GBK解码的页面 */
	private static HttpURLConnection open(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(WebServer.url() + path).openConnection();
		if (cookie != null)
			conn.setRequestProperty("Cookie", cookie);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				// The form bytes are GBK because the pages use that charset. manage URL-encodes
				// the values in GBK to match.
				out.write(form.getBytes("GBK"));
			}
		}
		// getHeaderField performs the request if it has not run yet. Only the part before the
		// first semicolon is kept as the cookie.
		if (conn.getHeaderField("Set-Cookie") != null)
			cookie = conn.getHeaderField("Set-Cookie").split(";")[0];
		return conn;
	}

	private static String page(String path, String form) throws Exception {
		try (InputStream in = open(path, form).getInputStream()) {
			return IOUtils.toString(in, "GBK");
		}
	}

	private static String manage(String actionType, String... fields) throws Exception {
		StringBuilder form = new StringBuilder("actionType=" + actionType);
		for (int i = 0; i < fields.length; i += 2)
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "GBK"));
		return page("/ShuffleServlet?method=shufflemanage", form.toString());
	}

	@Test
	public void adminPagesLoginSaveExportAndLogoff() throws Exception {
		Map admin = login("admin");
		RuleSetWrapper wrapper = RuleSetWrapper.createRuleSet("i11_kinds", "评分表");
		// The id attribute is rewritten so the imported copy is stored as i11_kinds.
		wrapper.setSource(new String(Files.readAllBytes(new File(EngineSupport.home(), "rules/kinds.rule").toPath()),
				"UTF-8").replace("id=\"kinds\"", "id=\"i11_kinds\""));
		assertTrue(call("import", admin, "forder", "i11pages", "descInfo", "", "rsWra", wrapper).isFlag());
		assertTrue(call("checkIn", admin, "name", "i11_kinds", "version", "1", "versionDesc", "").isFlag());
		call("setConstant", admin, "i11_mc", map("varid", "i11_mc", "varname", "上限", "vartype", "int", "varvalue", "1"));
		call("setVariable", admin, "i11_mv", map("varid", "i11_mv", "varname", "下限", "vartype", "int", "varvalue", "1"));
		call("logoff", admin);

		assertTrue(page("/shuffle/shufflemanage/login.jsp", null).contains("name=\"userid\""));
		// A wrong password is refused first. Then a good login succeeds, and a second good login
		// reports the user as already logged in.
		assertTrue(manage("login", "userid", "admin", "password", "x").contains("password输入错误！"));
		assertTrue(manage("login", "userid", "admin", "password", "admin").contains("用户[admin]"));
		assertTrue(manage("login", "userid", "admin", "password", "admin").contains("用户[admin]已登录！"));

		assertTrue(page("/shuffle/shufflemanage/constantList.jsp", null).contains("i11_mc"));
		// The page echoes the saved description, and getConstant through the API then returns the
		// value 7 that the page saved.
		assertTrue(manage("saveConstant", "varid", "i11_mc", "vartype", "int", "varvalue", "7", "vardesc", "常量说明")
				.contains("value=\"常量说明\""));
		Map constant = (Map) ((Map) call("getConstant", map()).getObj()).get("i11_mc");
		assertEquals("7", constant.get("varvalue"));
		assertEquals("常量说明", constant.get("vardesc"));
		assertTrue(manage("saveVar", "varid", "i11_mv", "vartype", "int", "varvalue", "8", "vardesc", "变量说明")
				.contains("value=\"变量说明\""));

		// The export is a GET with query parameters, and the response is an .xls workbook.
		HttpURLConnection conn = open("/ShuffleServlet?method=shufflemanage&actionType=exportRuleTable2Excel"
				+ "&ruleSetId=i11_kinds&ruleId=table", null);
		assertEquals("application/vnd.ms-excel", conn.getContentType());
		HSSFSheet sheet;
		try (InputStream in = conn.getInputStream()) {
			sheet = new HSSFWorkbook(in).getSheetAt(0);
		}
		// Cells are read by fixed position: header and indicator name in column 0 of rows 2 and 3,
		// a condition and a result in column 3 of rows 4 and 6.
		assertEquals("指标项", sheet.getRow(2).getCell((short) 0).getStringCellValue());
		assertEquals("IN_年龄", sheet.getRow(3).getCell((short) 0).getStringCellValue());
		assertEquals("25<=$IN<+∞", sheet.getRow(4).getCell((short) 3).getStringCellValue());
		assertEquals("3:学生", sheet.getRow(6).getCell((short) 3).getStringCellValue());

		// After logoff, the page shows the login form again.
		assertTrue(manage("logoff").contains("name=\"userid\""));
		// A final studio login and logoff ends the admin's API session as well.
		call("logoff", login("admin"));
	}
}

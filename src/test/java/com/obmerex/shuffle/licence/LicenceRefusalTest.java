package com.obmerex.shuffle.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.LicenceException;
import com.obmerex.shuffle.rule.RuleBase;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Licence校验只测拒绝: 无文件、校验码不符、其他产品、不在有效期内
 */
public class LicenceRefusalTest {

	/** 写一个必被拒绝的Licence文件; 校验码为null时按内容计算MD5 */
	private static File licence(String product, String start, String end, String validateCode) throws Exception {
		String[][] elements = { { "product_name_en-us", product }, { "license_start_time", start }, { "license_end_time", end } };
		StringBuilder content = new StringBuilder();
		StringBuilder xml = new StringBuilder();
		for (String[] e : elements) {
			content.append(e[0]).append(e[1]);
			xml.append("<element name=\"").append(e[0]).append("\">").append(e[1]).append("</element>");
		}
		String code = validateCode != null ? validateCode : new MD5().getMD5ofStr(content.toString());
		File file = new File(PropertiesLoader.getInstance().getProperty("licenceFile"));
		FileUtils.writeStringToFile(file, "<license validate-code=\"" + code + "\" build-time=\"2000-01-01\">" + xml + "</license>",
				StandardCharsets.UTF_8);
		return file;
	}

	/** RuleBase.getInstance()须拒绝, 返回Licence异常 */
	private static LicenceException refused() {
		EngineSupport.setInstance(null);
		try {
			RuleBase.getInstance();
			fail("没有合法Licence时不应启动");
			return null;
		} catch (IllegalStateException e) {
			return (LicenceException) e.getCause();
		} finally {
			EngineSupport.setInstance(EngineSupport.ruleBase());
		}
	}

	@Test
	public void startRefusesEveryLicenceThatDoesNotHold() throws Exception {
		EngineSupport.ruleBase();
		File file = new File(PropertiesLoader.getInstance().getProperty("licenceFile"));
		file.delete();
		try {
			assertEquals("SF60001", refused().getErrorCode());
			licence("shuffle", "2000-01-01", "2099-12-31", "0123456789ABCDEF0123456789ABCDEF");
			assertEquals("SF60000", refused().getErrorCode());
			licence("other", "2000-01-01", "2001-01-01", null);
			LicenceException other = refused();
			assertEquals("SF60000", other.getErrorCode());
			assertEquals("请使用规则引擎的Licence文件", other.getContent());
			licence("shuffle", "2000-01-01", "2001-01-01", null);
			assertEquals("SF60004", refused().getErrorCode());
			licence("shuffle", "2098-01-01", "2099-12-31", null);
			assertEquals("SF60003", refused().getErrorCode());
		} finally {
			file.delete();
		}
	}
}

/*
 * Checks that RuleBase.getInstance() refuses to start for three licence files: a missing file, a
 * well-formed file whose check code does not match, and a file that is not XML. Each attempt
 * clears the singleton so the licence check runs again, then puts the shared RuleBase back. The
 * file is deleted at the end.
 */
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
 * Licence校验只测拒绝: 无文件、校验码与内容不符、不是XML
 */
public class LicenceRefusalTest {

	/** RuleBase.getInstance()须拒绝, 返回Licence异常 */
	private static LicenceException refused() {
		// Clearing the singleton forces getInstance() to build a new RuleBase and repeat the
		// licence check.
		EngineSupport.setInstance(null);
		try {
			RuleBase.getInstance();
			fail("没有合法Licence时不应启动");
			return null;
		} catch (IllegalStateException e) {
			// getInstance() wraps the LicenceException as the cause of an IllegalStateException.
			return (LicenceException) e.getCause();
		} finally {
			// Runs even when the assertion fails, so later tests in the JVM still have a working
			// RuleBase.
			EngineSupport.setInstance(EngineSupport.ruleBase());
		}
	}

	@Test
	public void startRefusesEveryLicenceThatDoesNotHold() throws Exception {
		// Prepares the engine home and properties before the licenceFile property is read.
		EngineSupport.ruleBase();
		File file = new File(PropertiesLoader.getInstance().getProperty("licenceFile"));
		file.delete();
		try {
			// A missing file gives SF60001. The two malformed cases below both give SF60000, and
			// the non-XML case also carries a fixed message.
			assertEquals("SF60001", refused().getErrorCode());
			FileUtils.writeStringToFile(file, "<license validate-code=\"0123456789ABCDEF0123456789ABCDEF\" build-time=\"2000-01-01\">"
					+ "<element name=\"product_name_en-us\">shuffle</element><element name=\"license_start_time\">2000-01-01</element>"
					+ "<element name=\"license_end_time\">2099-12-31</element></license>", StandardCharsets.UTF_8);
			assertEquals("SF60000", refused().getErrorCode());
			FileUtils.writeStringToFile(file, "不是XML", StandardCharsets.UTF_8);
			LicenceException notXml = refused();
			assertEquals("SF60000", notXml.getErrorCode());
			assertEquals("Licence文件不合法", notXml.getContent());
		} finally {
			file.delete();
		}
	}
}

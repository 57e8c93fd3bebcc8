/*
 * Verifies that the running engine reloads changed rule files and globalConst.xml. ruleSet builds
 * a minimal rule set XML with one string output OUT_r (alias r) and one rule r1 holding the given
 * body. fire runs r1 through RuleFirer and returns output r, and poll retries a condition until it
 * holds. FunctionLoadTest and RuleSourceTest reuse these three helpers.
 */
package com.obmerex.shuffle.upgrade.rule;

import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.exception.JavaCompileException;
import com.obmerex.shuffle.upgrade.RuleFirer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 运行中的引擎: 规则文件热加载
 */
public class HotReloadTest {

	@BeforeClass
	public static void start() {
		EngineSupport.ruleBase();
	}

	/** 在时限内等待条件成立 */
	static void poll(Callable<Boolean> condition) throws Exception {
		// The condition is retried every 100 ms for up to 30 s. Exceptions from the condition are
		// caught, and the last one becomes the cause of the final AssertionError, so a rule that
		// keeps failing shows why.
		long end = System.currentTimeMillis() + 30000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("30秒内条件未成立", last);
	}

	static String ruleSet(String id, String body) {
		// id is placed in attributes unescaped and body inside CDATA. So id must not contain a
		// double quote, and body must not contain ]]>.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ruleset id=\"" + id + "\" name=\"" + id + "\" version=\"1\">"
				+ "<parameters><output name=\"OUT_r\" alias=\"r\" type=\"string\"/></parameters><ruleConstant/>"
				+ "<rule id=\"r1\" name=\"r1\"><![CDATA[" + body + "]]></rule></ruleset>";
	}

	static Object fire(String ruleSetId) throws Exception {
		// The output is read under its alias r, not under OUT_r.
		return RuleFirer.fire(ruleSetId, "r1", new HashMap<String, Object>()).get("r");
	}

	@Test
	public void changedRuleFileIsUsedByTheNextFire() throws Exception {
		EngineSupport.write("rules/i8_reload.rule", ruleSet("i8_reload", "$OUT_r := 'v1';"));
		// The first poll waits for the file to be loaded at all; the second waits for the changed
		// content to replace it.
		poll(() -> "v1".equals(fire("i8_reload")));
		EngineSupport.write("rules/i8_reload.rule", ruleSet("i8_reload", "$OUT_r := 'v2';"));
		poll(() -> "v2".equals(fire("i8_reload")));
	}

	@Test
	public void ruleSetThatDoesNotCompileGetsTheFallbackClass() throws Exception {
		// 字符串中的双引号原样进入生成的Java代码, 编译失败
		EngineSupport.write("rules/i8_broken.rule", ruleSet("i8_broken", "$OUT_r := 'a\"b';"));
		// The lambda cannot assign a local variable, so a one-element array carries the error out
		// of it.
		final String[] error = new String[1];
		poll(() -> {
			try {
				// Polling goes on until firing throws JavaCompileException. Other exceptions, such
				// as those thrown before the file is loaded, are absorbed by poll.
				fire("i8_broken");
			} catch (JavaCompileException e) {
				error[0] = e.getContent();
			}
			return error[0] != null;
		});
		// The generated class name contains the rule set id in upper case.
		assertTrue(error[0], error[0].contains("编译类com.obmerex.shuffle.I8_BROKEN失败"));
	}

	@Test
	public void changedGlobalConstantIsReadByTheNextFire() throws Exception {
		File file = new File(EngineSupport.home(), "globalConst.xml");
		// The original content is kept so the finally block can restore it even if the poll fails.
		String original = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		EngineSupport.write("rules/i8_const.rule", ruleSet("i8_const", "$OUT_r := @getVariable('i8常量');"));
		FileUtils.writeStringToFile(file, original.replace("</constants>",
				"<constant name=\"i8常量\" value=\"新值\" type=\"string\"/></constants>"), StandardCharsets.UTF_8);
		try {
			poll(() -> "新值".equals(fire("i8_const")));
		} finally {
			FileUtils.writeStringToFile(file, original, StandardCharsets.UTF_8);
		}
		// After restoring the file, this waits until the engine drops the constant again.
		poll(() -> !EngineSupport.ruleBase().getGlobalConstMap().containsKey("i8常量"));
	}
}

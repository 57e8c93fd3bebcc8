/*
 * Checks how the engine copes with rules that cannot be built: an unclosed comment, a rule flow
 * with a cycle, a derived parameter, a rule whose source does not parse, and a rule set whose
 * generated Java does not compile and is also past its expiry date. The class setup writes two
 * rule files through EngineSupport, then waits until RuleSetUtils can find both rule set classes,
 * so the two firing tests depend on that wait. The other tests write their rule files to temporary
 * files and load them directly with UpgradeRuleSetLoader.
 */
package com.obmerex.shuffle.upgrade;

import static com.obmerex.shuffle.upgrade.RuleKindsTest.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.complier.SyntaxAnalyser;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.upgrade.rule.UpgradeRuleSetLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 编译失败的规则: 伪代码错误得到报SF30106的替代方法, Java编译错误得到默认类; 过期的规则集
 */
public class RuleCompileTest {

	/**
	 * The id attribute is left open here; each caller appends the id, its closing quote and the
	 * rest of the ruleset tag.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ruleset id=\"";

	/**
	 * One integer output OUT_x with alias x, which is why RuleFirer results below are read back
	 * under "x".
	 */
	private static final String PARAMS = "<parameters><output name=\"OUT_x\" alias=\"x\" type=\"integer\"/></parameters><ruleConstant/>";

	@BeforeClass
	public static void load() throws Exception {
		EngineSupport.ruleBase();
		// The set keeps one valid rule beside one whose expression "(1 + ;" is incomplete, so the
		// set still loads and only "broken" fails.
		EngineSupport.write("rules/i4_broken.rule", HEAD + "i4_broken\" version=\"1\">" + PARAMS
				+ "<rule id=\"good\"><![CDATA[$OUT_x := 1;]]></rule><rule id=\"broken\"><![CDATA[$OUT_x := (1 + ;]]></rule></ruleset>");
		// 版本号中的引号使生成的Java类编译失败; 规则集已过期
		EngineSupport.write("rules/i4_fallback.rule", HEAD + "i4_fallback\" version=\"1&quot;\" expiryDate=\"2001-01-01\">"
				+ PARAMS + "<rule id=\"one\"><![CDATA[$OUT_x := 1;]]></rule></ruleset>");
		// The deadline is taken once for both ids, so the two waits share 20 seconds; a retry
		// happens every 100 ms and the last ClassNotFoundException is rethrown once time runs out.
		long end = System.currentTimeMillis() + 20000;
		for (String id : new String[] { "i4_broken", "i4_fallback" }) {
			while (true) {
				try {
					RuleSetUtils.getRuleSetClass(id);
					break;
				} catch (ClassNotFoundException e) {
					if (System.currentTimeMillis() > end) {
						throw e;
					}
					Thread.sleep(100);
				}
			}
		}
	}

	@Test(timeout = 10000)
	public void unclosedCommentAndCyclicRuleFlowAreRefused() throws Exception {
		try {
			// The # comment is never closed, and the analyser must reject it with code SF10007
			// instead of reading on.
			new SyntaxAnalyser().parseSrcCode("#未闭合注释 $OUT_x := 1;");
			fail();
		} catch (SyntaxException e) {
			assertEquals("SF10007", e.getErrorCode());
		}
		File file = File.createTempFile("i4_loop", ".rule");
		// n1 and n2 link to each other under always-true conditions; the loader must refuse the
		// cycle with an IOException whose cause message contains the cycle text.
		FileUtils.writeStringToFile(file, HEAD + "i4_loop\" version=\"1\">" + PARAMS + "<rule-flow id=\"loop\">"
				+ "<node id=\"n1\" isStart=\"true\"><link target=\"n2\">1 = 1</link></node>"
				+ "<node id=\"n2\"><link target=\"n1\">1 = 1</link></node></rule-flow></ruleset>", StandardCharsets.UTF_8);
		try {
			new UpgradeRuleSetLoader().addFromURL(RuleBase.getInstance(), file.getPath());
			fail();
		} catch (IOException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("形成循环"));
		}
	}

	@Test
	public void derivedParameterIsRead() throws Exception {
		File file = File.createTempFile("i23_derived", ".rule");
		FileUtils.writeStringToFile(file, HEAD + "i23_derived\" version=\"1\"><parameters><derived name=\"D_x\" type=\"integer\"/>"
				+ "</parameters><ruleConstant/></ruleset>", StandardCharsets.UTF_8);
		// A derived element in parameters must be stored in paramMap with type DERIVED_PARAM.
		RuleSet set = new UpgradeRuleSetLoader().addFromURL(RuleBase.getInstance(), file.getPath());
		assertEquals(RulesParameter.DERIVED_PARAM, set.paramMap.get("D_x").paramType);
	}

	@Test
	public void ruleThatFailsToParseReportsSF30106AndTheOthersStillRun() throws Exception {
		// The valid rule still yields 1 even though its sibling in the same set failed to parse.
		assertEquals(1, RuleFirer.fire("i4_broken", "good", input()).get("x"));
		// RuleSetInstance does not throw here; the failure arrives as text under errorMessage, led
		// by the code, the set id in upper case and the rule id, one per line.
		Map<?, ?> out = new RuleSetInstance("i4_broken").fireTargetRules("broken", input());
		String errors = String.valueOf(out.get(RuleSetInstance.errorMessage));
		assertTrue(errors, errors.startsWith("错误码:SF30106\n规则集ID:I4_BROKEN\n规则ID:broken\n"));
	}

	@Test
	public void ruleSetThatFailsJavaCompileGetsTheFallbackClass() throws Exception {
		// Both failures must appear in one message: the expiry (SF20004, with a rule id line) and
		// the compile failure (SF00000, without one).
		Map<?, ?> out = new RuleSetInstance("i4_fallback").fireTargetRules("one", input());
		String errors = String.valueOf(out.get(RuleSetInstance.errorMessage));
		assertTrue(errors, errors.contains("错误码:SF20004\n规则集ID:I4_FALLBACK\n规则ID:one\n错误说明:规则集已经过期"));
		assertTrue(errors, errors.contains("错误码:SF00000\n规则集ID:I4_FALLBACK\n错误说明:java编译出错"));
		try {
			// RuleFirer throws the compile failure as a ShuffleException instead of collecting it.
			RuleFirer.fire("i4_fallback", "one", input());
			fail();
		} catch (ShuffleException e) {
			assertEquals("SF00000", e.getErrorCode());
		}
	}
}

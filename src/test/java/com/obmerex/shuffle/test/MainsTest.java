/*
 * Runs the project's command-line mains and checks what they print. Most run in this JVM with
 * System.out and System.err redirected. CreateRuleXML runs in a child JVM whose working directory
 * is a temp folder, because it reads and writes relative paths. The rule file it generates is then
 * copied into the watched rules folder and fired once the watcher has loaded it.
 */
package com.obmerex.shuffle.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.exception.LicenceException;
import com.obmerex.shuffle.formula.TestFormula;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.trace.recd.RecdLogger;
import com.obmerex.shuffle.upgrade.RuleFirer;
import com.obmerex.shuffle.upgrade.RuleSetUtils;
import com.obmerex.shuffle.upgrade.complier.unit.basic.TreeUnit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class MainsTest {

	/** 在本JVM中运行, 返回其标准输出与错误输出 */
	private static String run(Runnable main) {
		// The original streams are kept so finally can restore them even if main throws.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buffer, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			main.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Decoded with the default charset, the same one the capturing PrintStream used to encode.
		return new String(buffer.toByteArray());
	}

	/** 在另一个JVM中以dir为当前目录运行 */
	private static String fork(Class<?> main, File dir) throws Exception {
		// Uses the same java binary and classpath as this JVM, and merges stderr into stdout so a
		// single read collects everything.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), main.getName()).directory(dir).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so the child cannot block on a full pipe.
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		// A non-zero exit code fails the test with the child's output as the message.
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	/** 规则集及其生成的类都已加载 */
	private static boolean loaded(String ruleSetId) {
		try {
			// Throws ClassNotFoundException until the rule set's class has been generated. Both
			// checks must hold before the set is counted as loaded.
			RuleSetUtils.getRuleSetClass(ruleSetId);
			return RuleBase.getInstance().getRuleSet(ruleSetId) != null;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@Test
	public void ruleBaseMainsRefuseWithoutLicenceAndRunBehindIt() throws Exception {
		EngineSupport.ruleBase();
		// With the instance cleared, ShowRuleSets.main must fail with a LicenceException as the
		// cause. EngineSupport.ruleBase() is called again before the mains run normally.
		EngineSupport.setInstance(null);
		try {
			ShowRuleSets.main(new String[0]);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause() instanceof LicenceException);
		} finally {
			EngineSupport.ruleBase();
		}
		String out = run(() -> {
			ShowRuleSets.main(new String[0]);
			try {
				TestRuleEngine.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(out, out.contains("RuleSetClassname=com.obmerex.shuffle.DEMO"));
		assertTrue(out, out.contains("方法名adult"));
		assertTrue(out, out.contains("执行完毕，用时:"));
	}

	@Test
	public void createRuleXmlCopiesTheTemplateItNames() throws Exception {
		File dir = Files.createTempDirectory("createrule").toFile();
		// 模板文件不存在: 打印异常, 不生成文件
		assertTrue(fork(CreateRuleXML.class, dir).contains("FileNotFoundException"));
		assertEquals(0, dir.list().length);
		String template = "E:\\work\\Shuffle\\credit%num%.xml";
		// The template is copied into dir, the child's working directory, under the exact name
		// CreateRuleXML opens.
		FileUtils.copyFile(new File("src/test/resources/createrule", template), new File(dir, template));
		assertTrue(fork(CreateRuleXML.class, dir).endsWith("ok\n"));
		// 1001 entries are the template plus 1000 generated files, and credit2000 is one of them.
		assertEquals(1001, dir.list().length);
		File copy = new File(dir, "E:\\work\\Shuffle\\rule\\credit2000.xml");
		// The generated rule file is read back as GB2312.
		String rule = FileUtils.readFileToString(copy, "GB2312");
		assertTrue(rule, rule.contains("<ruleset id=\"credit2000\" name=\"授信规则集2000\""));
		assertFalse(rule.contains("%num%"));
		// 生成的规则文件放入配置目录后加载并执行
		EngineSupport.ruleBase();
		FileUtils.copyFile(copy, new File(EngineSupport.home(), "rules/credit2000.rule"));
		// Gives the rules-folder watcher up to 20 seconds to generate and register credit2000.
		long end = System.currentTimeMillis() + 20000;
		while (!loaded("credit2000") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("income", "1000");
		Map<String, Object> out = RuleFirer.fire("credit2000", "limit", input);
		// compareTo ignores scale, so 2000 and 2000.00 both pass.
		assertEquals(0, new BigDecimal("2000").compareTo(new BigDecimal(out.get("limit").toString())));
	}

	@Test
	public void compilerAndFormulaMainsPrintTheirResults() {
		String out = run(() -> {
			TreeUnit.main(new String[0]);
			// 示例公式的字符串中有未转义的单引号: 词法分析报SF10100
			TestFormula.main(new String[0]);
			try {
				RecdLogger.main(new String[0]);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(out, out.contains("FD.gcr(\"2\").multiply(FD.gpr(\"$IN_基准利率\",v,p,r)"));
		assertTrue(out, out.contains("错误码:SF10100"));
		assertTrue(out, out.contains("Time used:"));
		assertTrue(out, out.contains("9\n"));
	}
}

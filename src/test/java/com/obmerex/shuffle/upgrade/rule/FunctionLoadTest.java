/*
 * Checks that the running engine picks up user functions placed under functions/src as Java
 * source, as a compiled class and as a jar. It also checks that a jar without a function.xml entry
 * registers no function. function generates the source of a CalcResultFunction subclass in package
 * i8.func, and compile turns that source into class bytes. jar packs those bytes, optionally
 * adding a descriptor. Each test writes its files and then polls through HotReloadTest.poll until
 * the engine has reloaded them.
 */
package com.obmerex.shuffle.upgrade.rule;

import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.exception.handle.DefaultExceptionHandler;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.RuleFirer;
import com.obmerex.shuffle.upgrade.runner.RuleCaller;
import com.obmerex.shuffle.upgrade.common.complier.support.JdkCompiler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 运行中的引擎: functions/src下的.java、.class与jar函数
 */
public class FunctionLoadTest {

	@BeforeClass
	public static void start() {
		EngineSupport.ruleBase();
	}

	private static String function(String name) {
		// The generated calc returns its class name, a colon and args[0] without checking the
		// length, so each call needs at least one argument.
		return "package i8.func; import com.obmerex.shuffle.upgrade.runner.CalcResult;"
				+ " public class " + name + " extends com.obmerex.shuffle.upgrade.function.CalcResultFunction {"
				+ " public CalcResult calc(CalcResult... args) { return new CalcResult(CalcResult.dtSTRING, \"" + name
				+ ":\" + args[0].getValue()); } }";
	}

	private static Map<String, byte[]> compile(String name) {
		// Compiling against the rule base's class loader lets the source resolve CalcResult and
		// CalcResultFunction. The result maps entry paths such as i8/func/I8Class.class to class
		// bytes.
		return new JdkCompiler().compile(function(name), EngineSupport.ruleBase().getClassLoader());
	}

	private static void jar(String name, boolean withFunctionXml) throws Exception {
		File file = new File(EngineSupport.home(), "functions/src/" + name + ".jar");
		// The jar is written to a .part file and renamed once closed, so the .jar path only ever
		// appears complete.
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(part));
		for (Map.Entry<String, byte[]> entry : compile(name).entrySet()) {
			out.putNextEntry(new JarEntry(entry.getKey()));
			out.write(entry.getValue());
		}
		if (withFunctionXml) {
			// This descriptor binds the function name i8Jar to the class inside the jar;
			// jarWithoutFunctionXmlRegistersNoFunction leaves it out.
			out.putNextEntry(new JarEntry("META-INF/shuffle/function.xml"));
			out.write(("<functions><function name=\"i8Jar\" implClass=\"i8.func." + name + "\" dsName=\"\"/></functions>")
					.getBytes(StandardCharsets.UTF_8));
		}
		out.close();
		// If the rename fails, the test fails here instead of waiting for a jar that never
		// appears.
		assertTrue(part.renameTo(file));
	}

	@Test
	public void javaClassAndJarFunctionsAreCalledFromARule() throws Exception {
		File functionXml = new File(EngineSupport.home(), "function.xml");
		// Two function entries are inserted before the closing tag of the existing function.xml.
		String xml = FileUtils.readFileToString(functionXml, StandardCharsets.UTF_8).replace("</functions>",
				"<function name=\"i8Java\" implClass=\"i8.func.I8Java\" dsName=\"\"/>"
						+ "<function name=\"i8Class\" implClass=\"i8.func.I8Class\" dsName=\"\"/></functions>");
		FileUtils.writeStringToFile(functionXml, xml, StandardCharsets.UTF_8);
		// I8Java is shipped as source for the engine to compile. I8Class is compiled here, and
		// only its .class file is written.
		EngineSupport.write("functions/src/I8Java.java", function("I8Java"));
		FileUtils.writeByteArrayToFile(new File(EngineSupport.home(), "functions/src/I8Class.class"),
				compile("I8Class").get("i8/func/I8Class.class"));
		jar("I8Jar", true);
		EngineSupport.write("rules/i8_func.rule", HotReloadTest.ruleSet("i8_func",
				"$OUT_r := @i8Java('a') + @i8Class('b') + @i8Jar('c');"));
		// Each function prefixes its result with its own class name, so the concatenated result
		// shows that all three were called.
		HotReloadTest.poll(() -> "I8Java:aI8Class:bI8Jar:c".equals(HotReloadTest.fire("i8_func")));
	}

	@Test
	public void jarWithoutFunctionXmlRegistersNoFunction() throws Exception {
		jar("I8Bare", false);
		// This waits until the bare jar's class is loadable, so the error checked below comes from
		// missing registration and not from a jar that is not yet loaded.
		HotReloadTest.poll(() -> EngineSupport.ruleBase().getClassLoader().loadClass("i8.func.I8Bare") != null);
		EngineSupport.write("rules/i8_bare.rule", HotReloadTest.ruleSet("i8_bare", "$OUT_r := @i8Bare('d');"));
		HotReloadTest.poll(() -> {
			// 与RuleFirer相同的调用, 异常处理器收集错误(debug=false)
			RuleSet ruleSet = EngineSupport.ruleBase().getRuleSet("i8_bare");
			Map<String, Object> valueMap = new HashMap<String, Object>();
			Map<Object, Object> resourceMap = new HashMap<Object, Object>();
			DefaultExceptionHandler handler = new DefaultExceptionHandler();
			resourceMap.put(RuleFirer.KEY_RULESETID, "i8_bare");
			resourceMap.put(RuleFirer.ERROR_HANDLER, handler);
			RuleCaller.call("r1", valueMap, ruleSet.paramMap, resourceMap);
			// destroy(valueMap) runs before ERROR_MESSAGE is read. The poll ends once that message
			// contains the code SF30008.
			handler.destroy(valueMap);
			return String.valueOf(valueMap.get(RuleFirer.ERROR_MESSAGE)).contains("SF30008");
		});
	}
}

/*
 * Loads rule sets from sources other than plain .rule files. These are an AES-encrypted .cyrule
 * file in the rules folder, a file read through a configured rule stream filter (encryption or the
 * Hadoop file system), and XML compiled by RuleReloader with JdkCompiler. encrypt produces the
 * .cyrule bytes. loadThrough appends a filter to the shared PropertiesLoader list, loads one path
 * with UpgradeRuleSetLoader, and removes the appended filter again. All tests share the one
 * RuleBase taken in start.
 */
package com.obmerex.shuffle.upgrade.rule;

import static org.junit.Assert.assertEquals;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.common.complier.support.JdkCompiler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 加密规则文件(.cyrule)、Hadoop文件系统规则源与JdkCompiler编译的规则集
 */
public class RuleSourceTest {

	private static RuleBase ruleBase;

	@BeforeClass
	public static void start() {
		ruleBase = EngineSupport.ruleBase();
	}

	/** 与README所述openssl enc -aes-128-cbc相同: EncryptUtils的密钥与初始向量 */
	private static byte[] encrypt(String xml) throws Exception {
		// AES-128 in CBC mode with PKCS5 padding needs a 16-byte key and a 16-byte IV. Both must
		// match what the engine uses to decrypt.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("cyrule-file-key!".getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec("cyrule-file-iv!!".getBytes(StandardCharsets.US_ASCII)));
		return cipher.doFinal(xml.getBytes(StandardCharsets.UTF_8));
	}

	/** 经ruleStreamFilters配置的过滤器读取规则文件 */
	private static RuleSet loadThrough(String filterClass, String path) throws Exception {
		List<RuleStreamFilter> filters = PropertiesLoader.getInstance().getRuleStreamFilters();
		// The number of filters already configured is remembered so that only the filters added by
		// setRuleStreamFilters are removed afterwards. A null list counts as 0.
		int size = filters == null ? 0 : filters.size();
		PropertiesLoader.getInstance().setRuleStreamFilters(filterClass);
		try {
			return new UpgradeRuleSetLoader().addFromURL(ruleBase, path);
		} finally {
			// The list is fetched again because it may have been null before the call. Clearing
			// the subList removes the added tail in place.
			filters = PropertiesLoader.getInstance().getRuleStreamFilters();
			filters.subList(size, filters.size()).clear();
		}
	}

	@Test
	public void cyruleFileInRulesFolderIsLoaded() throws Exception {
		FileUtils.writeByteArrayToFile(new File(EngineSupport.home(), "rules/i8_cy.cyrule"),
				encrypt(HotReloadTest.ruleSet("i8_cy", "$OUT_r := 'cy';")));
		// A .cyrule file dropped into the rules folder is decrypted and loaded by the running
		// engine without any filter being set here.
		HotReloadTest.poll(() -> "cy".equals(HotReloadTest.fire("i8_cy")));
	}

	@Test
	public void encryptFilterReadsCyruleOnce() throws Exception {
		File file = File.createTempFile("i8_cyf", ".cyrule");
		FileUtils.writeByteArrayToFile(file, encrypt(HotReloadTest.ruleSet("i8_cyf", "$OUT_r := 'cyf';")));
		RuleSet ruleSet = loadThrough("com.obmerex.shuffle.util.EncryptRuleStreamFilter", file.getPath());
		// The ids of the loaded rule set equal the id given in the XML.
		assertEquals("i8_cyf", ruleSet.ids);
	}

	@Test
	public void hadoopFilterLoadsARuleSet() throws Exception {
		File file = File.createTempFile("i8_hdfs", ".rule");
		FileUtils.writeStringToFile(file, HotReloadTest.ruleSet("i8_hdfs", "$OUT_r := 'hdfs';"), StandardCharsets.UTF_8);
		// The Hadoop filter is given a file: URI instead of a plain path.
		RuleSet ruleSet = loadThrough("com.obmerex.shuffle.util.hadoop.HadoopRuleStreamFilter", file.toURI().toString());
		// addFromURL only loads the rule set; generateRuleSet is called here before it is fired.
		ruleBase.generateRuleSet(ruleSet);
		assertEquals("hdfs", HotReloadTest.fire("i8_hdfs"));
	}

	@Test
	public void jdkCompilerBuildsTheRuleSetClass() throws Exception {
		RuleReloader reloader = new RuleReloader(ruleBase, new JdkCompiler());
		byte[] xml = HotReloadTest.ruleSet("i8_jdk", "$OUT_r := 'jdk';").getBytes(StandardCharsets.UTF_8);
		// reloadRuleSet parses the stream under the name i8_jdk.rule, and its result goes to
		// reloadClassLoader. After that the rule set fires at once, without polling.
		reloader.reloadClassLoader(reloader.reloadRuleSet(new ByteArrayInputStream(xml), "i8_jdk.rule"));
		assertEquals("jdk", HotReloadTest.fire("i8_jdk"));
	}
}

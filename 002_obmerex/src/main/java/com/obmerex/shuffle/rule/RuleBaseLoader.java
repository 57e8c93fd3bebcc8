/*
 * Loads rule sets into the given rule base: the directory path comes from shuffle.properties on
 * the classpath, then each .xml file there is registered with the file listener, parsed, and
 * stored by rule-set name. Nothing happens until loadRules is called.
 */
package com.obmerex.shuffle.rule;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * 规则加载器
 * 
 * 
 */
public class RuleBaseLoader {

	private RuleBase rulebase;

	private String rulefilepath = null;

	public RuleBaseLoader(final RuleBase rulebase) {
		super();
		this.rulebase = rulebase;
	}

	/**
	 * 加载并解析所有规则文件
	 */
	public void loadRules() {
		System.out.println("===========加载规则集信息===========");
		readRuleFilePath();
		System.out.println("规则文件存放目录路径:" + rulefilepath);
		// A missing property, or one shorter than two characters, stops loading before the
		// listener is touched.
		if (rulefilepath == null || rulefilepath.length() < 2) {
			System.out.println("【error】无法定位规则文件存放目录路径，请检查shuffle.properties配置文件！");
			return;
		}
		final RuleSetLoader rsl = new RuleSetLoader();
		try {
			final RuleFileListener rfl = RuleFileListener.getInstance();
			rfl.setRuleFilePath(rulefilepath);
			// 读取该目录下的所有文件
			File d = new File(rulefilepath);
			if (!d.exists() || !d.isDirectory()) {
				System.out.println(rulefilepath + "不是一个有效的目录路径，请检查shuffle.properties配置文件");
				return;
			}
			File[] list = d.listFiles();
			for (int i = 0; i < list.length; i++) {
				if (list[i].isFile() && list[i].getCanonicalPath().endsWith(".xml")) {
					rfl.addRuleFile(list[i]);
					final RuleSet rs = rsl.addFromURL(list[i].getCanonicalPath());
					// Files the parser returns null for are skipped.
					if (rs == null)
						continue;
					// put returns the previous set under that name, so rulesetnum grows only for
					// new names; a duplicate name silently replaces the earlier set.
					if (rulebase.ruleSets.put(rs.name, rs) == null)
						rulebase.rulesetnum++;
					System.out.println("===>Add RuleSet: " + rs.name + " from " + rs.filepath + " ok!");
				}
			}
		} catch (Exception e) {
			// An exception ends the loop, but sets added before it stay in the rule base.
			e.printStackTrace();
		}
		System.out.println("=====共加载规则集: " + rulebase.rulesetnum + " 个，规则: " + rulebase.rulenum + " 条=====");
	}

	/**
	 * 从配置文件读取规则存放目录路径
	 */
	private void readRuleFilePath() {
		final Properties props = new Properties();
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream("/shuffle.properties");
			// If the resource is absent, is is null and load throws, leaving rulefilepath null.
			props.load(is);
			this.rulefilepath = props.getProperty("rulefilepath");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}

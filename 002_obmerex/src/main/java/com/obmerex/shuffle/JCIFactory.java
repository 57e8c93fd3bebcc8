/*
 * Provides one lazily created Compiler shared by the whole process. The first getInstance call
 * builds the factory. It reads the compiler class name from PropertiesLoader and creates it
 * through its no-argument constructor, using JDTCompiler when the setting is null or empty. Later
 * calls reuse the same factory and compiler.
 */
package com.obmerex.shuffle;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.upgrade.common.complier.Compiler;
import com.obmerex.shuffle.upgrade.common.complier.support.JDTCompiler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JCI Factory, 生成单例JCI接口类 生成的JCI接口类由配置的编译器类决定, 默认为JDTCompiler
 */
public class JCIFactory {

	private static final Log log = LogFactory.getLog(JCIFactory.class);

	private static JCIFactory _instance;

	private Compiler jciif = null;

	public Compiler getJciClass() {

		return _instance.jciif;
	}

	private JCIFactory() {
		try {
			String className = PropertiesLoader.getInstance()
					.getCompilerClass();
			if (className == null || "".equals(className))
				className = "com.obmerex.shuffle.upgrade.common.complier.support.JDTCompiler";

			log.info("创建JCI实现类：" + className);
			jciif = (Compiler) Class.forName(className).newInstance();

		} catch (Throwable e) {
			// Any failure here falls back to a new JDTCompiler instead of failing construction: a
			// missing class, a class that is not a Compiler, or a constructor that throws.
			log.error("编译器不是合法的编译器类型", e);
			jciif = new JDTCompiler();

		}

	}

	/**
	 * 
	 * @return JCIFactory
	 */
	public synchronized static JCIFactory getInstance() {
		if (_instance == null)
			_instance = new JCIFactory();
		return _instance;
	}

}

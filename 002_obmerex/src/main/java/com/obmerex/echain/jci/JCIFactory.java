/*
 * Supplies the JCIIF implementation used for compiling by loading a class reflectively by name and
 * caching the instance in a static field. getJciClass creates the default implementation on first
 * use, and setJciClassname replaces both the name and the cached instance at once.
 */
package com.obmerex.echain.jci;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JCIFactory {
private static final Log log = LogFactory.getLog(JCIFactory.class);
private static JCIFactory _instance=null;
	static JCIIF jciif = null;
	private String classname = "com.obmerex.echain.jci.JCIClass";

	public JCIIF getJciClass() {
		if (jciif != null) {
			return jciif;
		} else {
			try {
				log.info("创建JCI实现类：" + classname);
				jciif = (JCIIF) Class.forName(classname).newInstance();
			} catch (Exception e) {
				log.error("无法创建JCI实现类："+classname+"," +
						"该类必须实现com.ecc.echain.jci.JCIIF接口，请检查您的设置是否正确！", e);
				// On failure the cache stays null, so the next call tries again and callers must
				// handle a null result.
				return null;
			}
		}
		return jciif;
	}
	public static synchronized JCIFactory getInstance() {
		if(_instance==null)
			_instance=new JCIFactory();
		return _instance;
	}
	public void setJciClassname(String classname) {
		this.classname = classname;
		try {
				log.info("创建JCI实现类：" + classname);
				jciif = (JCIIF) Class.forName(classname).newInstance();
		} catch (Exception e) {
				log.error("无法创建JCI实现类："+classname+"," +
						"该类必须实现com.ecc.echain.jci.JCIIF接口，请检查您的设置是否正确！", e);				
			}
	}
}

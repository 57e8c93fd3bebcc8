/*
 * Lazily creates one shared factory that loads, by reflection, the JavaCompiler implementation
 * named in classname. Callers get the factory from getInstance and then the compiler from
 * getJciClass.
 */
package com.obmerex.shuffle;

import org.apache.commons.jci.compilers.JavaCompiler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 动态单例，用于创建JCI实例
 * 默认采用jdk的jci实现。
 */
public class JCIFactory {
    private static final Log log = LogFactory.getLog(JCIFactory.class);
    private static JCIFactory _instance;
    private JavaCompiler jciif =null;
    
    private final String classname = "com.obmerex.shuffle.upgrade.common.complier.jdk.JdkJciComplier"; //Shuffle默认的Java编译解析类
    
  public JavaCompiler getJciClass(){
      return _instance.jciif;
  }  
  
  private JCIFactory(){
      try {

    	  log.info("创建JCI实现类：" + classname);
		// The named class needs a public no-argument constructor. Each of the three caught
		// failures only logs, which leaves jciif null so that getJciClass returns null.
		jciif = (JavaCompiler) Class.forName(classname).newInstance();
	} catch (ClassNotFoundException e) {
    	log.error("无法创建JCI实现类：" + classname + ",请检查您的设置是否正确！");
    	e.printStackTrace();
	} catch (InstantiationException e) {
    	log.error("无法创建JCI实现类：" + classname + ",请检查您的设置是否正确！");
    	e.printStackTrace();
	} catch (IllegalAccessException e) {
    	log.error("无法创建JCI实现类：" + classname + ",请检查您的设置是否正确！");
    	e.printStackTrace();
	}
      
  }
  
  /**
   * Synchronized so that concurrent first calls build only one factory.
   */
  public static synchronized JCIFactory getInstance(){
      if(_instance == null){
          _instance = new JCIFactory();
      }
      return _instance;
  }
}

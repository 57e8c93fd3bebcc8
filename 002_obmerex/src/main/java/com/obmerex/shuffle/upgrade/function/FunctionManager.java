/*
 * Keeps a registry of formula functions, mapping "@"-prefixed names to an implementation class, a
 * data source name and optional refStr text. Two maps are filled from XML: functionMap from one
 * definition file loaded by initialize, and extFunctionMap from every
 * META-INF/shuffle/function.xml found through class loaders or jar files. Name lookups check
 * functionMap first, then extFunctionMap. The single instance loads jar definitions from the
 * context class loader when the class is initialized, and initialize later replaces only the
 * file-based functions.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.upgrade.function.load.JarAnalyzer;
import com.obmerex.shuffle.upgrade.function.unit.FunctionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FunctionManager {
	
	private static final Log log = LogFactory.getLog(FunctionManager.class);

	private static final String FUNCTION_PATH = "META-INF/shuffle/function.xml";
	
	/**
	 * Concurrent maps let getAllFunctions read while a loader adds entries.
	 */
	private final Map<String,FunctionInfo> functionMap=new ConcurrentHashMap<String, FunctionInfo>();
	
	private final Map<String,FunctionInfo> extFunctionMap=new ConcurrentHashMap<String, FunctionInfo>();
	
	private static final FunctionManager instance=new FunctionManager();
	
	private FunctionManager(){
		loadJarFunctions(Thread.currentThread().getContextClassLoader());
	}
	
	public static FunctionManager getInstance(){
		return instance;
	}
	
	public Map<String, FunctionInfo> getAllFunctions(){
		// In this merged copy an extension entry replaces a defined entry of the same name, while
		// getFunctionInfo prefers the defined one.
		Map<String,FunctionInfo> retMap=new HashMap<String,FunctionInfo>();
		retMap.putAll(functionMap);
		retMap.putAll(extFunctionMap);
		return retMap;
	}
	
	public synchronized void initialize(String functionFilePath) {
		// Only the file-based map is cleared; extension functions loaded from jars stay
		// registered.
		instance.functionMap.clear();
		instance.loadDefineFunction(functionFilePath);
	}
	
	public synchronized void loadJarFunctions(ClassLoader classLoader) {
		Enumeration<URL> urls = null;
        try {
            // If the resources cannot be listed, urls stays null and nothing is loaded.
            urls = classLoader.getResources(FUNCTION_PATH);
        } catch (Throwable e) { // NOSONAR

        }
        if (urls != null) {
        	while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                InputStream is=null;
                try {
                	is = url.openStream();
                	Map<String,FunctionInfo> funcMap=this.loadDefieFunction(is);
                	if(funcMap!=null){
                		// A later file overwrites an earlier one for the same function name.
                		extFunctionMap.putAll(funcMap);
                	}
				} catch (Throwable e) {
					log.warn("加载函数配置文件" + url + "失败", e);
				}finally{
					IOUtils.closeQuietly(is);
				}
            }
        }
	}
	
	public synchronized void loadJarFunctions(final File file) {
		try {
			// The callback loads each stream JarAnalyzer hands it; a failure in one is logged and
			// does not stop the others.
			JarAnalyzer.getResourceFromJarFile(file, FUNCTION_PATH, new JarAnalyzer.Callback(){
				@Override
				public void call(InputStream is) {
					try {
						Map<String,FunctionInfo> funcMap=loadDefieFunction(is);
						if(funcMap!=null){
							extFunctionMap.putAll(funcMap);
						}
					} catch (Throwable e) {
						log.warn("加载函数配置文件" + file + "失败", e);
					}
				}
			});
        } catch (Exception e) {            
        	log.warn("加载函数配置文件" + file + "失败", e);
        }
	}
	
	public synchronized String getFunctionClassName(String functionName){
		FunctionInfo functionInfo=instance.getFunctionInfo(functionName);
		if(functionInfo==null){
			return null;
		}
		return functionInfo.getClassName();
	}
	
	private synchronized FunctionInfo getFunctionInfo(String functionName){
		FunctionInfo functionInfo=instance.functionMap.get(functionName);
		if(functionInfo==null){
			functionInfo=instance.extFunctionMap.get(functionName);
		}
		return functionInfo;
	}
	
	public synchronized String getDsName(String functionName){
		FunctionInfo functionInfo=instance.getFunctionInfo(functionName);
		if(functionInfo==null){
			return null;
		}
		return functionInfo.getDsName();
	}
	
	/**
	 * Returns null for a null stream, which callers treat as nothing to add, and closes any stream
	 * it was given.
	 */
	private Map<String,FunctionInfo> loadDefieFunction(InputStream is) throws Throwable {
		if (is != null) {
			try {
				Map<String,FunctionInfo> funcMap=new HashMap<String,FunctionInfo>();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// 禁止解析外部实体
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				Element root = doc.getDocumentElement();

				NodeList nodeList = root.getElementsByTagName("function");

				int i = 0;
				for (i = 0; i < nodeList.getLength(); i++) {
					try {
						Element eFunc = (Element) nodeList.item(i);
						// Missing attributes come back as empty strings, so an element without a
						// name attribute registers as "@" alone.
						String funcName = "@" + eFunc.getAttribute("name");
						String funcClass = eFunc.getAttribute("implClass");
						String dsName = eFunc.getAttribute("dsName");
						FunctionInfo functionInfo=new FunctionInfo();
						functionInfo.setFunctionName(funcName);
						functionInfo.setDsName(dsName);
						functionInfo.setClassName(funcClass);
						
						NodeList refStrList = eFunc
								.getElementsByTagName("refStr");
						// Only the first refStr child is used.
						if (refStrList != null && refStrList.getLength() > 0) {
							Element e = (Element) refStrList
									.item(0);
							functionInfo.setRefStr(e.getTextContent());
						}						
						funcMap.put(funcName, functionInfo);
						log.info("===>Add Function: " + funcName
								+ "[" + funcClass + "],dsName["
								+ dsName + "]");
					} catch (Exception e) {
						// A malformed element is printed and skipped while the rest still load.
						e.printStackTrace();
					}
				}
				return funcMap;				
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						log.warn("关闭全局hans文件资源异常！", e);
					}
					is = null;
				}
			}
		}
		return null;
	}
	
	private void loadDefineFunction(String functionFilePath) {
		log.info("===========加载全局函数定义===========");
		InputStream is = null;
		// Search order: the given path if it names an existing file, then function.xml in the
		// working directory, then /function.xml at the classpath root.
		if (functionFilePath != null && functionFilePath.trim().length() > 0) {
			try {
				File funcFile = new File(functionFilePath);
				if (funcFile.exists() && funcFile.isFile()) {
					is = new FileInputStream(funcFile);
				}
			} catch (FileNotFoundException e) {
				log.warn("全局函数配置文件 " + functionFilePath + "不存在，尝试从其他渠道加载", e);
			}
		}

		// If every source fails, is stays null and loadDefieFunction returns null, so functionMap
		// stays empty.
		if (is == null) {
			try {
				is = new FileInputStream("function.xml");
			} catch (Exception e) {
				is = this.getClass().getResourceAsStream("/function.xml");
			}
		}

		try {
			Map<String,FunctionInfo> funcMap=loadDefieFunction(is);
			if(funcMap!=null){
				instance.functionMap.putAll(funcMap);
			}
		} catch (Throwable e) {
			log.warn("加载函数配置文件" + functionFilePath + "异常", e);
		}

	}

}

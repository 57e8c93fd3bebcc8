/*
 * Process-wide registry of custom formula functions loaded from an XML file of function elements.
 * initialize clears the three maps and reloads them. Each element's implClass is instantiated,
 * named, given a data source name, and recorded under its '@'-prefixed name in the instance,
 * class-name and data-source maps. The file is read from a Hadoop file system when the
 * HadoopShufflePath system property is set, and otherwise from a local path with two fallbacks.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.formula.function.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 函数管理点，提供读取配置文件方法。
 *
 */
public class FunctionManager {
    private static final Log log = LogFactory.getLog(FunctionManager.class);

    private final Map<String, Function> funcs = new ConcurrentHashMap<String, Function>() ;

    private final Map<String, String> funcClassMap = new ConcurrentHashMap<String, String>() ;
    
    /**
     * Loaded functions never have an empty value here, because a missing dsName attribute is
     * replaced with the default JNDI name.
     */
    private final Map<String, String> funcDsNameMap = new ConcurrentHashMap<String, String>() ;

    //私有的构造函数，确保单例模式。
    private FunctionManager() {
    }
    //类变量有且只有一个实例
    private static final FunctionManager instance = new FunctionManager();

    public static FunctionManager getInstance() {
        return instance;
    }
    
    /**
     * The maps are cleared before loading, so a file that cannot be opened leaves all three maps
     * empty instead of keeping the previous definitions.
     */
    public synchronized void initialize(String functionFilePath) { 
        instance.funcs.clear() ; 
        instance.funcClassMap.clear() ; 
        instance.funcDsNameMap.clear() ; 
        
        instance.loadDefineFunction(functionFilePath);
    }
    
	public synchronized String getFunctionClassName(String functionName) { 
        return instance.funcClassMap.get(functionName);
    }
	
	public String getDsName(String functionName) {
		return instance.funcDsNameMap.get(functionName);
	} 


	//增加一个函数。
	private void addFunction(Function function) {
	    String functionName = function.getName() ;
	    // The prefix is added only when missing: "GetTranCode" becomes "@GetTranCode", while "@X"
	    // stays "@X".
	    if(functionName.charAt(0) != '@') {
	        functionName = '@' + functionName ;
	    }
		funcs.put(functionName, function);
	}
	
	/**
	 * 载入用户定义的全局函数。
	 * 例如：<function name="GetTranCode" implClass="com.obmerex.shuffle.bizserv.GetTranCode"/>
	 */
	private void loadDefineFunction(String functionFilePath) {
	    log.info("===========加载全局函数定义===========");
	
	    Object o = null;
	
        // Only the property's presence matters; its value is not read, and functionFilePath is
        // then opened as a Hadoop path.
        String hadoopShufflePath = System.getProperty("HadoopShufflePath");
        if (hadoopShufflePath != null) {
            Path path = new Path(functionFilePath);
            Configuration conf = new Configuration();
            conf.addResource(path);
            try {
                FileSystem fileSystem = FileSystem.get(conf);
                // Returning here skips all logging, including the not-found message below.
                if(fileSystem == null) {
                    return;
                }
                o = fileSystem.open(path);
            } catch (IOException ioe) {
                log.warn("加载全局函数配置文件 "+functionFilePath+"异常！", ioe);
            }
        } else {
        	// The local search order is the given path if it names an existing regular file, then
        	// function.xml in the working directory, then /function.xml on the classpath.
        	if(functionFilePath != null && functionFilePath.trim().length() > 0) {
		    	try {
			    	File funcFile = new File(functionFilePath);
			    	if(funcFile.exists() && funcFile.isFile()) {
			    		o = new FileInputStream(funcFile);
			    	}
		    	} catch (FileNotFoundException fne) {
		    		log.warn("全局函数配置文件 "+functionFilePath + "不存在，尝试从其他渠道加载", fne);
		    	}
			}
        	
        	if(o == null) {
		    	try {
		    		o = new FileInputStream("function.xml");
		    	} catch (Exception e) {
		    		// If the classpath resource is also absent, o becomes null and nothing is
		    		// loaded.
		    		o = this.getClass().getResourceAsStream("/function.xml");
		    	}
        	}
		}
	
	    if(o != null) {
	        try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // 禁止加载外部实体和外部DTD
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse((InputStream)o);
                Element root = (Element)doc.getDocumentElement();
                NodeList nodeList = root.getElementsByTagName("function");
                // This is declared outside the loop so that its final value, the number of
                // function elements including any that failed, can be logged afterwards.
                int i = 0;
                String dsName = "";
                for(i = 0; i < nodeList.getLength(); i++) {
                    try {
                        Element eFunc = (Element) nodeList.item(i);
                        String funcName = eFunc.getAttribute("name");
                        String funcClass = eFunc.getAttribute("implClass");
                        dsName = eFunc.getAttribute("dsName");
                        
                        // implClass must name a subclass of ExtendedFunction with a public
                        // no-argument constructor. Otherwise the exception is printed and only
                        // this element is skipped.
                        ExtendedFunction func = (ExtendedFunction) Class.forName(funcClass).newInstance();
                        func.setName(funcName);
                        //load dataSource for function
                        if (dsName != null && dsName.length() > 0) {
                        	func.setDsName(dsName);
                        } else {
                        	dsName = PropertiesLoader.getInstance().getJNDIName();
                        	func.setDsName(dsName);
                        }
                        
                        this.addFunction(func);
                        funcClassMap.put("@"+funcName, funcClass) ;
                        funcDsNameMap.put("@"+funcName, dsName) ;
                        log.info("===>Add Function: " + funcName 
                                  	+ "[" + funcClass 
                                  	+ "],dsName[" + dsName + "]");
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
		        log.info("===========共加载全局函数: "+i+"个自定义函数===========");
            } catch (SAXException e) {
                log.warn("解析全局函数配置文件异常！", e);
            } catch (ParserConfigurationException e) {
                log.warn("解析全局函数配置文件异常！", e);
            } catch (IOException e) {
                log.warn("加载全局函数配置文件IO异常！", e);
		    } finally {
		        // The stream is closed after parsing whether it succeeds or fails.
		        if(o != null) {
		        	try {
		        		((InputStream)o).close();
		            } catch(IOException e) {
		            	log.warn("关闭全局hans文件资源异常！", e);
		            }
		            InputStream is = null ;
		        }
		    }
	    } else {
	        log.info("未找到function.xml文件，该文件必须位于bin目录（或classes目录）、jar包中！");
	    }
	}
	

}

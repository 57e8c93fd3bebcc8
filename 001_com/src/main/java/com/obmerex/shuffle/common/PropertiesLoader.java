/*
 * Loads the rule engine's settings once, when the class is first used, into a single shared
 * instance that other code reads through getInstance() and the getters. If the system property
 * HadoopShufflePath is set, every path is derived from it and fixed values are used. Otherwise a
 * shuffle.properties file is read, from the configFile system property, the working directory or
 * the classpath, and each key it holds replaces a field default. A filter list for rule streams is
 * built here too, either from class names in the file or from the Hadoop filter.
 */
package com.obmerex.shuffle.common;

import com.obmerex.shuffle.upgrade.rule.RuleStreamFilter;
import com.obmerex.shuffle.util.hadoop.HadoopRuleStreamFilter;

import com.obmerex.shuffle.util.FileResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 读取Shuffle属性配置文件，并完成相关配置信息加载
 * @description <pre>
 * Shuffle属性配置信息
 * 
 *  
 * shufflepath=d:/temp/conf,shuffle基础配置文件目录，该目录下应存放globalConstant文件、transDefine文件等；
 * charset=UTF-8,shuffle配置文件的字符集
 * JNDIName=WFDataSource,对应Shuffle使用的数据源
 * setupFileListener=true,决策表文件运行时变化监听器，默认为关闭
 * listenPeriod=15000,决策表文件监听时间间隔，单位：ms
 * setupRecordListener=true/false,规则运行轨迹 记录监听器，默认为关闭
 * recordListenerClass=shuffle轨迹监听类,如果开启规则轨迹记录，需要提供关联收听实现类
 * queueMaxSize=5000,记录轨迹队列最大容量
 * corePoolSize=1,最小工作线程数
 * maxPoolSize=20,最大工作线程数
 * keepAliveTime=60000,空闲工作线程的等待时间
 * debug=true,是否开启debug功能，打印执行时的详细信息
 * decimal.roundingMode=ROUND_DOWN,数据小数点四舍五入方式，引擎中使用 BigDecimal，
 * 最不精确时抛错ROUND_UNNECESSARY(7);
 * 最精确时进位ROUND_UP(0),舍弃ROUND_DOWN(1),向正无穷大方向（向上）舍入ROUND_CEILING(2)、向负无穷方向（向下）舍入ROUND_FLOOR(3)；
 * 取最近，如果相邻两个数距离一样，向上进位ROUND_HALF_UP(4)，向下进位ROUND_HALF_DOWN(5),
 * 向相邻的偶数舍入ROUND_HALF_EVEN(6)，默认为ROUND_UP(0)
 * decimal.scale=4,数据小数点保留位数，默认为4位</pre>
 */
public class PropertiesLoader {
	/**
	 * Must stay declared above instance: static fields start in source order, so the constructor's
	 * logging would find log still null if instance came first.
	 */
	private static final Log log = LogFactory.getLog(PropertiesLoader.class);
	/**
	 * Built during class start-up, so the whole configuration is read exactly once, before any
	 * getter can run.
	 */
	private static final PropertiesLoader instance = new PropertiesLoader();
	/**
	 * shuffle配置文件的字符集，如：GBK、UTF-8、UNICODE字符集
	 */
	private String charset = "UTF-8";
	
	/**
	 * persistence下的规则保存文件所在目录绝对地址，如/root/shufflepath
	 */
	private String shufflepath;
	
	/**
	 * 数据源JNDI名字，如：java:comp/env/WFDataSource
	 */
	private String JNDIName;
	
	/**
	 * 记录规则文件保存位置
	 */
	private String ruleFilePath;
	
	/**
	 * 记录数据库表文件保存位置
	 */
	private String tabelFilePath;
	
	/**
	 * 记录错误描述文件的保存位置
	 */
	private String errorCodeFilePath;
	
	/**
	 * 全局常量文件的保存位置 
	 */
	private String globalConstantFile;
	
	/**
	 *　决策流配置文件所在位置
	 */
	private String transFilePath;
	
	/**
	 * 启动运行时规则文件监听器，默认为false
	 */
	private boolean setupFileListener = false;
	
	/**
	 * 运行时规则文件监听间隔，单位：ms，默认为15000ms；
	 */
	private long listenPeriod = 15000;
	
	/**
	 * 自定义函数保存位置
	 */
	private String functionFilePath;
	
	/**
	 * 是否开启调试模式：开启则输出调试信息；
	 */
	private boolean debug;
	
	/**
	 * 决策引擎规则调试跟踪监听器设置，默认为false：表示不启用；
	 */
	private boolean setupRecordListener = false;
	
	/**
	 * 规则运行轨迹收听实现类，在规则引擎进行调试的追踪时必须提供
	 */
	private String recordListenerClass;
	
	/**
	 * 规则运行轨迹记录队列最大容量，默认为5000
	 */
	private int queueMaxSize = 5000;
	
	/**
	 * 规则运行轨迹存放线程池中，设置到线程池中的最小线程数，默认为1，最小工作线程数
	 */
	private int corePoolSize = 1;
	
	/**
	 * 规则运行轨迹存放线程池中，设置到线程池中的最大线程数，默认为20，最大工作线程数
	 */
	private int maxPoolSize = 20;
	
	/**
	 * 规则运行轨迹存放线程池中，空闲线程等待时间，默认为60000
	 */
	private int keepAliveTime = 60000;
	
	/**
	 * Null until a filter is added or the ruleStreamFilters key is read; with neither,
	 * getRuleStreamFilters returns null.
	 */
	private List<RuleStreamFilter> ruleStreamFilters;
	
	/**
	 * Holds the number of a BigDecimal ROUND_* mode, from 0 (ROUND_UP) to 7 (ROUND_UNNECESSARY),
	 * as set by setDecimalRoundingMode.
	 */
	private int decimalRoundingMode = 0;
	
	private int decimalScale = 4;
	
	private String compilerClass;
	
	/**
	 * Private, so the static instance is the only object and the settings cannot be loaded twice.
	 */
	private PropertiesLoader() {
		//初始化读取属性文件
		readShufflePropertes();
	}

	private void readShufflePropertes() {
		log.info("===========加载决策引擎基本配置信息===========");
		// The Hadoop branch ignores any properties file. For example, "/opt/h" gives shufflepath
		// "/opt/h/conf" and ruleFilePath "/opt/h/conf/rules".
		String hadoopShufflePath = System.getProperty("HadoopShufflePath");
		if (hadoopShufflePath != null) {
			shufflepath = hadoopShufflePath + File.separator + "conf";
			log.info("shufflepath:" + shufflepath);
			JNDIName = "java:comp/env/WFDataSource";
			log.info("JNDI数据源名称:" + JNDIName);
			ruleFilePath = shufflepath + File.separator + "rules";
			log.info("规则文件存放目录路径:" + ruleFilePath);
			tabelFilePath = shufflepath + File.separator + "tables";
			log.info("表模型文件存放目录路径:" + tabelFilePath);
			globalConstantFile = shufflepath + File.separator + "globalConst.xml";
			log.info("全局常量文件路径:" + globalConstantFile);
			transFilePath = shufflepath + File.separator + "transDefine.xml";
			log.info("决策流配置文件路径:" + transFilePath);
			setupFileListener = true;
			log.info("是否安装规则文件侦听器:" + setupFileListener);
			errorCodeFilePath = shufflepath + File.separator + "errorCode.properties";
			log.info("错误码配置文件路径:" + errorCodeFilePath);
			if (setupFileListener) {
				listenPeriod = 15000;
				log.info("运行时规则文件监听间隔【" + listenPeriod + "】ms");
			}
			functionFilePath = shufflepath + File.separator + "function.xml";
			log.info("全局函数配置文件路径:" + functionFilePath);
			debug = true;
			log.info("debug:" + debug);
			addRuleStreamFilters(new HadoopRuleStreamFilter());
		} else {
			// With no configFile property, shuffle.properties is opened relative to the process
			// working directory.
			String propertyFile = System.getProperty("configFile");
			Properties props = new Properties();
			InputStream is = null;
			try {
				if (propertyFile == null) {
					is = new FileInputStream("shuffle.properties");
				} else {
					File file = FileResourceUtils.getFile(propertyFile);
					is = new FileInputStream(file);
				}
			} catch (Exception e) {
				is = getClass().getResourceAsStream("/shuffle.properties");
				if (is == null) {
					is = getClass().getClassLoader().getResourceAsStream("shuffle.properties");
				}
			}
			// When nothing was found, no field is touched, so every path and the JNDI name stay
			// null and the numbers keep their defaults.
			if (is != null) {
				try {
					//加载属性文件
					props.load(is);
					// The keys are applied one after another inside one try. A bad number throws
					// into the catch below, which keeps the keys already applied and skips every
					// later one. For example, decimal.scale=abc leaves shufflepath and all keys
					// after it unread.
					if (props.containsKey("decimal.roundingMode")) {
						setDecimalRoundingMode(props.getProperty("decimal.roundingMode"));
					}
					if (props.containsKey("decimal.scale")) {
						setDecimalScale(props.getProperty("decimal.scale"));
					}
					// This replaces any filters added before, rather than adding to them.
					if (props.containsKey("ruleStreamFilters")) {
						setRuleStreamFilters((String) props.get("ruleStreamFilters"));
					}
					if (props.containsKey("rule.compiler.class")) {
						compilerClass = props.getProperty("rule.compiler.class");
					}
					if (props.containsKey("shufflepath")) {
						// The configured directory is resolved to an absolute path with a trailing
						// separator, and the rules, tables, globalConst.xml, transDefine.xml,
						// function.xml and errorCode.properties locations are built from it.
						shufflepath = FileResourceUtils.getFile(props.getProperty("shufflepath")).getAbsolutePath()+File.separator;
						log.info("shufflepath:"+shufflepath);
						ruleFilePath = shufflepath + File.separator + "rules";
						log.info("规则文件路径:"+ruleFilePath);
						tabelFilePath = shufflepath + File.separator + "tables";
						log.info("表模型配置文件路径:"+tabelFilePath);
						globalConstantFile = shufflepath + File.separator + "globalConst.xml";
						log.info("表模型配置文件路径:"+globalConstantFile);
						transFilePath = shufflepath + File.separator + "transDefine.xml";
						log.info("决策流配置文件路径:"+transFilePath);
						functionFilePath = shufflepath + File.separator + "function.xml";
						log.info("自定义函数配置文件路径:"+functionFilePath);
						errorCodeFilePath = shufflepath + File.separator + "errorCode.properties";
						log.info("错误码配置文件路径:"+errorCodeFilePath);
					}
					if (props.containsKey("charset")) {
						charset = props.getProperty("charset");
					}
					if (props.containsKey("JNDIName")) {
						JNDIName = props.getProperty("JNDIName");
						log.info("JNDI数据源名称:"+JNDIName);
					}
					if (props.containsKey("setupFileListener")) {
						// Any value other than "true", ignoring case, turns the listener off.
						setupFileListener = Boolean.parseBoolean(props.getProperty("setupFileListener"));
						log.info("是否安装规则文件侦听器:"+setupFileListener);
						if (setupFileListener) {
							// listenPeriod is read only while the file listener is on; otherwise
							// it stays 15000 ms. It is parsed as an int, so a value past the int
							// range throws.
							if (props.containsKey("listenPeriod")) {
								listenPeriod = Integer.parseInt(props.getProperty("listenPeriod"));
								log.info("运行时规则文件监听间隔【"+listenPeriod+"】ms");
							}
						}
					}
					if (props.containsKey("setupRecordListener")) {
						setupRecordListener = Boolean.parseBoolean(props.getProperty("setupRecordListener"));
						log.info("是否安装规则运行轨迹监听器:"+setupRecordListener);
						if (setupRecordListener) {
							// This may be null if setupRecordListener is true but
							// recordListenerClass is missing.
							recordListenerClass = props.getProperty("recordListenerClass");
						}
					}
					if (props.containsKey("queueMaxSize")) {
						queueMaxSize = Integer.valueOf(props.getProperty("queueMaxSize"));
						log.info("队列最大容量为:"+queueMaxSize);
					}
					if (props.containsKey("corePoolSize")) {
						corePoolSize = Integer.valueOf(props.getProperty("corePoolSize"));
						log.info("最小线程数为:"+corePoolSize);
					}
					if (props.containsKey("maxPoolSize")) {
						maxPoolSize = Integer.valueOf(props.getProperty("maxPoolSize"));
						log.info("最大线程数为:"+maxPoolSize);
					}
					if (props.containsKey("keepAliveTime")) {
						keepAliveTime = Integer.valueOf(props.getProperty("keepAliveTime"));
						log.info("空闲线程等待时间为:"+keepAliveTime);
					}
					String dbg = props.getProperty("debug");
					// Only the exact lowercase "true" turns debug on; "TRUE" or a missing key
					// leaves it false.
					if (dbg != null && dbg.equals("true")) {
						debug = true;
					}
					log.info("debug:"+debug);
				} catch (Exception e) {
					log.error("加载shuffle.properties文件异常！");
					e.printStackTrace();
				}finally{
					// The stream is closed whether or not loading succeeded.
					try {
						if(is!=null){
							is.close();
							is=null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				log.info("未找到shuffle.properties文件，该文件应该位于bin目录（或classes目录）、或者shuffle.jar包中！");
				log.info("规则引擎目前处于被动加载状态.");
			}
		}
	}
	
	public List<RuleStreamFilter> getRuleStreamFilters() {
		return ruleStreamFilters;
	}

	/**
	 * Creates the list on first use, then appends, so filters added later sit after those already
	 * present.
	 */
	public void addRuleStreamFilters(RuleStreamFilter filter) {
		if (ruleStreamFilters == null) {
			ruleStreamFilters = new ArrayList();
		}
		ruleStreamFilters.add(filter);
	}

	/**
	 * Splits on ";" and skips blank entries. Non-blank entries are trimmed and go to
	 * Class.forName. A class that fails to load is logged and left out, so the list may be empty but
	 * never null. For example, "a.B; ;c.D" tries a.B and c.D.
	 */
	public void setRuleStreamFilters(String filters) {
		if (filters == null) {
			return;
		}
		List<RuleStreamFilter> list = new ArrayList();
		String[] array = filters.split(";");
		for (String temp : array) {
			if (!"".equals(temp.trim()))
				try {
					// newInstance needs a public no-argument constructor. A class that is not a
					// RuleStreamFilter fails the cast and is skipped like one that cannot be
					// found.
					RuleStreamFilter filter = (RuleStreamFilter) Class.forName(temp.trim()).newInstance();
					list.add(filter);
				} catch (Exception e) {
					if (log.isInfoEnabled())
						log.info("类" + temp + "加载失败");
				}
		}
		// An existing list is swapped out as a whole rather than changed in place.
		this.ruleStreamFilters = list;
	}

	public static PropertiesLoader getInstance(){
		return instance;
	}
	
		/**
		 * Null unless rule.compiler.class is in the properties file; the Hadoop branch never sets
		 * it.
		 */
		public String getCompilerClass() {
		return instance.compilerClass;
	}

	public String getShufflepath() {
		// Null when no properties file was found and the Hadoop property is unset.
		return instance.shufflepath;
	}

	public String getRuleFilePath() {
		return instance.ruleFilePath;
	}

	public String getGlobalConstantFile() {
		return instance.globalConstantFile;
	}

	
	public String getJNDIName() {
		return instance.JNDIName;
	}

	
	public String getErrorCodeFilePath() {
		return instance.errorCodeFilePath;
	}

	public String getTransFilePath() {
		return instance.transFilePath;
	}
	
	public String getFunctionFilePath() {
		return instance.functionFilePath;
	}
	
	public boolean isSetupRecordListener(){
		return instance.setupRecordListener;
	}
	
	public String getRecordListenerClass() {
		return instance.recordListenerClass;
	}
	
	public String getCharset() {
		return instance.charset;
	}
	
	public long getListenPeriod(){
		// Stays 15000 unless the properties file turns the listener on and also gives
		// listenPeriod.
		return instance.listenPeriod;
	}
	
	public int getQueueMaxSize() {
		return instance.queueMaxSize;
	}
	
	public int getCorePoolSize() {
		return instance.corePoolSize;
	}
	
	public int getMaxPoolSize() {
		return instance.maxPoolSize;
	}
	
	public int getKeepAliveTime() {
		return instance.keepAliveTime;
	}

	public boolean getDebug() {
		return instance.debug;
	}
	
	public int getDecimalRoundingMode() {
		// These read the fields directly rather than through instance; because there is only one
		// object, both give the same value.
		return decimalRoundingMode;
	}

	public int getDecimalScale() {
		return decimalScale;
	}
	
	/**
	 * An empty or non-numeric value throws NumberFormatException, which readShufflePropertes
	 * catches.
	 */
	private void setDecimalScale(String value)
	{
		if (value == null)
			return;
		decimalScale = Integer.valueOf(value).intValue();
	}
	
	private void setDecimalRoundingMode(String mode)
	{
		// Names are matched ignoring case, and null or unknown names fall back to 0. For example,
		// "round_half_even" gives 6 and "HALF_UP" gives 0.
		if (mode == null)
			decimalRoundingMode = 0;
		else if (mode.equalsIgnoreCase("ROUND_UP"))
			decimalRoundingMode = 0;
		else if (mode.equalsIgnoreCase("ROUND_DOWN"))
			decimalRoundingMode = 1;
		else if (mode.equalsIgnoreCase("ROUND_CEILING"))
			decimalRoundingMode = 2;
		else if (mode.equalsIgnoreCase("ROUND_FLOOR"))
			decimalRoundingMode = 3;
		else if (mode.equalsIgnoreCase("ROUND_HALF_UP"))
			decimalRoundingMode = 4;
		else if (mode.equalsIgnoreCase("ROUND_HALF_DOWN"))
			decimalRoundingMode = 5;
		else if (mode.equalsIgnoreCase("ROUND_HALF_EVEN"))
			decimalRoundingMode = 6;
		else if (mode.equalsIgnoreCase("ROUND_UNNECESSARY"))
			decimalRoundingMode = 7;
		else
			decimalRoundingMode = 0;
	}
}

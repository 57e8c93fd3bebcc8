/*
 * Holds the rule engine's settings in a singleton that, at class initialization, copies keys from
 * a PropertiesSource (by default the LocalPropertiesSource singleton) into typed fields. It also
 * derives the rules, tables, constants, flow, function and error-code file paths from shufflepath.
 * Each key overwrites its field only when present, so absent keys keep their defaults or, after
 * reload, their earlier values. Rule stream filters are created reflectively from class names and
 * deduplicated by class name. A source swapped in with setPropertiesSource affects the typed
 * fields only after reload is called.
 */
package com.obmerex.shuffle.common;

import com.obmerex.shuffle.upgrade.rule.RuleStreamFilter;
import com.obmerex.shuffle.util.FileResourceUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesLoader {
    
    private static final Log log = LogFactory.getLog(PropertiesLoader.class);
    
    /**
     * This is declared after log, because static initializers run in textual order and the
     * constructor logs while it reads the settings.
     */
    private static final PropertiesLoader instance = new PropertiesLoader();
    
    /**
     * This instance initializer runs before the constructor body, so the first read always uses
     * the file-based local source.
     */
    private PropertiesSource propertieSource = LocalPropertiesSource.getInstance();
    
    private String charset = "UTF-8";
    
    private String shufflepath; //规则保存根目录

    private String JNDIName;//JNDI数据源名称

    private String ruleFilePath;//规则文件目录
    
    private String tabelFilePath;//事实模型配置文件目录
    
    private String errorCodeFilePath;//错误码配置文件目录
    
    private String globalConstantFile;//常量配置文件文件位置
    
    private String transFilePath;//规则集执行流文件位置
    
    private boolean setupFileListener = false;//启动运行时文件监听，默认false
   
    /**
     * Milliseconds between file-listener checks, read from the source only when setupFileListener
     * is true.
     */
    private long listenPeriod = 15000;
    
    private String functionFilePath;//自定义函数配置文件文件位置

    private boolean debug;//调试模式
    
    private boolean traceable = false;
    
    private boolean setupRecordListener = false;

    /**
     * The value is stored as configured. getRecdPoolSize, not this field, applies the lower bound.
     */
    private int recdBufferSize = 128;
    
    private int recdPoolSize = 1;

    private String recordListenerClass;

    private int queueMaxSize = 5000;//规则运行时接收队列最大容量
    
    private int corePoolSize = 1;//最小线程数
    
    private int maxPoolSize = 20;//最大线程数
    
    private int keepAliveTime = 60000;//空闲线程运行时间

    private List<RuleStreamFilter> ruleStreamFilters;//规则引擎流过滤器
    
    /**
     * Stores one of BigDecimal's int rounding constants, and setDecimalRoundingMode maps
     * configured names onto them.
     */
    private int decimalRoundingMode = BigDecimal.ROUND_UP;//规则引擎BigDecimal计算模式，参照RoundingMode
    
    private int decimalScale = 4;//规则引擎BigDecimal四舍五入小数位点

    private String compilerClass;//规则引擎渲染规则编译器类

	private boolean publishEncrypt = true;//规则集发布后是否进行加密

    
    private PropertiesLoader() {
        readShufflePropertes();
    }
    
    /**
     * Replaces the source without rereading it, so the typed fields still hold the old values
     * until reload runs. It returns this so the two calls can be chained, as in
     * getInstance().setPropertiesSource(s).reload().
     */
    public PropertiesLoader setPropertiesSource(PropertiesSource propertiesSource) {
		this.propertieSource = propertiesSource;
		return this;
	}
    
    /**
     * Filters named in ruleStreamFilters are added only when a filter of that class is not already
     * in the existing list.
     */
    public void reload() {
    	readShufflePropertes();
    }

    /**
     * A non-numeric value for any integer setting throws NumberFormatException out of this method.
     * On the first read that happens inside static initialization, so the class fails to
     * initialize.
     */
    private void readShufflePropertes() {
    	
    	log.info("===========加载决策引擎基本配置信息===========");
    	
    	if (propertieSource.containsKey("decimal.roundingMode")) {
  			setDecimalRoundingMode(propertieSource.getProperty("decimal.roundingMode"));
  		}
    	
    	if (propertieSource.containsKey("decimal.scale")) {
    		setDecimalScale(propertieSource.getProperty("decimal.scale"));
		}
    	
    	if (propertieSource.containsKey("ruleStreamFilters")) {
			setRuleStreamFilters(propertieSource.getProperty("ruleStreamFilters"));
		}
    	
    	if (propertieSource.containsKey("rule.compiler.class")) {
			compilerClass = propertieSource.getProperty("rule.compiler.class");
		}
    	
    	//规则文件路径
    	if (propertieSource.containsKey("shufflepath")) {
    		try{
    			// The result is made absolute and given a trailing separator. If getFile throws,
    			// the error is only logged and shufflepath keeps its previous value (null on the
    			// first read), and the paths below are still built from that value.
    			shufflepath = FileResourceUtils.getFile(propertieSource.getProperty("shufflepath")).getAbsolutePath() + File.separator;
    		}catch(Exception e){
    			log.error("规则配置文件目录"+propertieSource.getProperty("shufflepath")+"不存在");
    		}
    	    log.info("shufflepath:" + shufflepath);
            ruleFilePath = shufflepath + File.separator + "rules";
            log.info("规则文件路径:" + ruleFilePath);
            tabelFilePath = shufflepath + File.separator + "tables";
            log.info("表模型配置文件路径:" + tabelFilePath);
            globalConstantFile = shufflepath + File.separator + "globalConst.xml";
            log.info("表模型配置文件路径:" + globalConstantFile);
            transFilePath = shufflepath + File.separator + "transDefine.xml";
            log.info("决策流配置文件路径:" + transFilePath);
            functionFilePath = shufflepath + File.separator + "function.xml";
            log.info("自定义函数配置文件路径:" + functionFilePath);
            errorCodeFilePath = shufflepath + File.separator + "errorCode.properties";
            log.info("错误码配置文件路径:" + errorCodeFilePath);
    	}
        // 读取数据配置文件编码
        if (propertieSource.containsKey("charset")) {
            charset = propertieSource.getProperty("charset");
        }
        // 读取JNDI数据源名称
        if (propertieSource.containsKey("JNDIName")) {
            JNDIName = propertieSource.getProperty("JNDIName");
            log.info("JNDI数据源名称:" + JNDIName);
        }
        
        if (propertieSource.containsKey("setupFileListener")) {
        	// Boolean.parseBoolean gives true only for "true" in any letter case, and any other
        	// text gives false.
        	setupFileListener = Boolean.parseBoolean(propertieSource.getProperty("setupFileListener"));
        	log.info("是否安装规则文件侦听器:"+setupFileListener);
        	if(setupFileListener){
        		// Without the listener enabled, listenPeriod is not read and keeps its default or
        		// earlier value.
        		if (propertieSource.containsKey("listenPeriod")) {
        			listenPeriod = Integer.parseInt(propertieSource.getProperty("listenPeriod"));
        			log.info("运行时规则文件监听间隔【"+listenPeriod +"】ms");
        		}
        	}
		}
        
        if (propertieSource.containsKey("setupRecordListener")) {
        	setupRecordListener = Boolean.parseBoolean(propertieSource.getProperty("setupRecordListener"));
        	log.info("是否安装规则运行轨迹监听器:"+setupRecordListener);
        	if(setupRecordListener){
        		// This is null when the record listener is enabled but recordListenerClass is
        		// absent from the source.
        		recordListenerClass = propertieSource.getProperty("recordListenerClass");
        	}
		}

        if (propertieSource.containsKey("recdBufferSize")) {
            recdBufferSize = Integer.parseInt(propertieSource.getProperty("recdBufferSize"));
        }
        if (propertieSource.containsKey("recdPoolSize")) {
            recdPoolSize = Integer.parseInt(propertieSource.getProperty("recdPoolSize"));
        }
        
        if (propertieSource.containsKey("queueMaxSize")) {
        	queueMaxSize = Integer.valueOf(propertieSource.getProperty("queueMaxSize"));
            log.info("队列最大容量为:"+queueMaxSize);
		}
        
        if (propertieSource.containsKey("corePoolSize")) {
        	corePoolSize = Integer.valueOf(propertieSource.getProperty("corePoolSize"));
            log.info("最小线程数为:"+corePoolSize);
		}
        
        if (propertieSource.containsKey("maxPoolSize")) {
        	maxPoolSize = Integer.valueOf(propertieSource.getProperty("maxPoolSize"));
        	log.info("最大线程数为:"+maxPoolSize);
		}
        if (propertieSource.containsKey("keepAliveTime")) {
        	keepAliveTime = Integer.valueOf(propertieSource.getProperty("keepAliveTime"));
        	log.info("空闲线程等待时间为:"+keepAliveTime);
		}
        if (propertieSource.containsKey("publishEncrypt")) {
        	// Boolean.valueOf follows the same case-insensitive rule as parseBoolean above.
        	publishEncrypt = Boolean.valueOf(propertieSource.getProperty("publishEncrypt"));
        	log.info("规则集发布后加密设置为:"+publishEncrypt);
		}
        
        // 调试模式
        String dbg = propertieSource.getProperty("debug");
        if (dbg != null) {
            debug = dbg.equals("true");
        }
        // This local variable shadows the field, which is why the assignment below goes through
        // this.
        String traceable = propertieSource.getProperty("traceable");
        if (traceable != null) {
                this.traceable = traceable.equals("true");
        }
        log.info("debug:"+debug);
    }

	/**
	 * Passes the key straight to the current source, so it returns keys that no field maps and
	 * reflects a newly set source even before reload.
	 */
	public String  getProperty(String key) {		
		return propertieSource.getProperty(key);
	}
    
    /**
     * This is null until a filter is added by either method below.
     */
    public List<RuleStreamFilter> getRuleStreamFilters() {
		return ruleStreamFilters;
	}
    
    /**
     * Creates the list on first use. Unlike setRuleStreamFilters, it adds the filter even when one
     * of the same class is already present.
     */
    public void addRuleStreamFilters(RuleStreamFilter filter) {
    	if(ruleStreamFilters == null){
    		ruleStreamFilters = new ArrayList<RuleStreamFilter>();
    	}
		ruleStreamFilters.add(filter);
	}
    /**
     * Class names are separated by ';' and blank entries are skipped; each class needs a public
     * no-arg constructor. Names are trimmed before being passed to Class.forName, a class already
     * in the list is not added again, and failures are only logged and skipped.
     */
    public void setRuleStreamFilters(String filters) {
		if(filters != null){
			String[] array = filters.split(";");
			for (String temp : array) {
				temp = temp.trim();
				// Each filter added in this loop is visible to hasRuleStreamFilter in later
				// iterations, so "a.F;a.F" creates a single filter.
				if(!"".equals(temp) && !hasRuleStreamFilter(temp)){
					RuleStreamFilter filter;
					try {
						filter = (RuleStreamFilter) Class.forName(temp).newInstance();
						addRuleStreamFilters(filter);
					} catch (Exception e) {
						if(log.isInfoEnabled()){
							log.info("类" +temp+"加载失败");
						}
					}
				}
			}
		}
	}

    /**
     * Compares exact fully qualified runtime class names, so a subclass of a listed filter does
     * not count as present.
     */
    private boolean hasRuleStreamFilter(String className) {
    	if(ruleStreamFilters != null){
    		for (RuleStreamFilter f : ruleStreamFilters) {
    			if(f.getClass().getName().equals(className)){
    				return true;
    			}
    		}
    	}
    	return false;
    }

    public static PropertiesLoader getInstance() {
        return instance;
    }
    
    public String getCompilerClass() {
		return instance.compilerClass;
	}
    public String getShufflepath() {
        return instance.shufflepath;
    }
    
    public  String getRuleFilePath(){
    	return instance.ruleFilePath;
    }
    
    public String getGlobalConstantFile() {
		return instance.globalConstantFile;
	}
    
    public  String getJNDIName(){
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

    
    public boolean isSetupRecordListener() {
		return instance.setupRecordListener;
	}
    public int getRecdBufferSize() {
        return recdBufferSize;
    }
    public int getRecdPoolSize() {
        // Clamps the pool size to at least one, so a configured 0 or -3 returns 1 and 4 returns 4.
        return recdPoolSize <= 1 ? 1 : recdPoolSize;
    }

    public  String getRecordListenerClass() {
        return instance.recordListenerClass;
    }
   

    public String getCharset() {
        return instance.charset;
    }
    
    public long getListenPeriod() {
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
    
    public boolean getPublishEncrypt() {
		return instance.publishEncrypt;
	}
    
    public boolean isTraceable() {
		return traceable;
	}
	public int getDecimalRoundingMode() {
		return decimalRoundingMode;
	}
	
	public int getDecimalScale() {
		return decimalScale;
	}
    
	/**
	 * A null value leaves the current scale unchanged, and a non-integer string throws
	 * NumberFormatException.
	 */
	private void setDecimalScale(String value) {
		if(value == null){
			return;
		}
		this.decimalScale = Integer.valueOf(value);
	}
	
	/**
	 * Names are compared case-insensitively, so "half_even" selects ROUND_HALF_EVEN. A null or
	 * unrecognised name falls back to ROUND_UP.
	 */
	private void setDecimalRoundingMode(String mode) {
		if(mode == null){
			this.decimalRoundingMode = BigDecimal.ROUND_UP;
		}else {
			if(mode.equalsIgnoreCase("ROUND_UP") ){
				this.decimalRoundingMode = BigDecimal.ROUND_UP;
			}else if(mode.equalsIgnoreCase("ROUND_DOWN") ){
				this.decimalRoundingMode = BigDecimal.ROUND_DOWN;
			}else if(mode.equalsIgnoreCase("ROUND_CEILING") ){
				this.decimalRoundingMode = BigDecimal.ROUND_CEILING;
			}else if(mode.equalsIgnoreCase("ROUND_FLOOR") ){
				this.decimalRoundingMode = BigDecimal.ROUND_FLOOR;
			}else if(mode.equalsIgnoreCase("ROUND_HALF_UP") ){
				this.decimalRoundingMode = BigDecimal.ROUND_HALF_UP;
			}else if(mode.equalsIgnoreCase("ROUND_HALF_DOWN") ){
				this.decimalRoundingMode = BigDecimal.ROUND_HALF_DOWN;
			}else if(mode.equalsIgnoreCase("ROUND_HALF_EVEN") ){
				this.decimalRoundingMode = BigDecimal.ROUND_HALF_EVEN;
			}else if(mode.equalsIgnoreCase("ROUND_UNNECESSARY") ){
				this.decimalRoundingMode = BigDecimal.ROUND_UNNECESSARY;
			}else{
				this.decimalRoundingMode = BigDecimal.ROUND_UP;
			}
		}
	
	}
}

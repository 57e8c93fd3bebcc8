/*
 * Keeps one shared rule engine state: rule sets by id, transaction configs, global constants,
 * record listeners and a reloading class loader. getInstance creates the instance lazily and runs
 * init, which sets up the class loader and filesystem listeners, starts the monitor and waits for
 * each listener's first scan, then loads constants, transactions, functions, error codes and
 * record listeners. Most instance methods reach state through the static instance field, so
 * getInstance must have run before they are called. generateRuleSet compiles generated source into
 * an in-memory store attached to the class loader and then registers the set.
 */
package com.obmerex.shuffle.rule;

import com.obmerex.shuffle.JCIFactory;
import com.obmerex.shuffle.WorkingMemory;
import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.handle.ErrorCodeManager;
import com.obmerex.shuffle.record.RecordListener;
import com.obmerex.shuffle.record.RecordSupport;
import com.obmerex.shuffle.upgrade.FileListener;
import com.obmerex.shuffle.upgrade.common.UpgradeClassGenerator;
import com.obmerex.shuffle.upgrade.decisionflow.DecisionFlowManager;
import com.obmerex.shuffle.upgrade.function.FunctionManager;
import com.obmerex.shuffle.upgrade.function.load.ReloadingJarListener;
import com.obmerex.shuffle.upgrade.rule.ReloadingRuleListener;
import com.obmerex.shuffle.upgrade.trans.TransConfig;
import com.obmerex.shuffle.util.ShuffleTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.jci.ReloadingClassLoader;
import org.apache.commons.jci.compilers.JavaCompiler;
import org.apache.commons.jci.listeners.CompilingListener;
import org.apache.commons.jci.listeners.ReloadingListener;
import org.apache.commons.jci.monitor.FilesystemAlterationMonitor;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleBase {
	private static final Log log = LogFactory.getLog(RuleBase.class);

	/**
	 * 使用单例设计模式,保证系统中RuleBase对象只有一个实例
	 */
	private static RuleBase instance;

	/**
	 * getRuleSet, deleteRuleSet and isRuleSetExisted upper-case the id they are given, while
	 * addRuleSet and findRuleIdsByRuleSetId use the key exactly as given.
	 */
	private final Map<String, RuleSet> ruleSets; // ruleSetId:RuleSet


	/**
	 * Polls the watched directories at the configured interval. It is started in initClassLoader
	 * and stopped by destroy.
	 */
	private final FilesystemAlterationMonitor file_fam;

	private FileListener fileListener = null;

	private ReloadingRuleListener ruleListener = null;

	private ReloadingListener classListener = null;

	private CompilingListener javaListener = null;

	private ReloadingJarListener jarListener = null;

	/**
	 * Created on the first call to generateRuleSet and added to the class loader only then, so
	 * classes compiled later go into the same store.
	 */
	private ResourceStore store = null;

	private ReloadingClassLoader classLoader;

	private final PropertiesLoader confLoader = PropertiesLoader.getInstance();

	/**
	 * <交易号,交易Bean>
	 */
	private final Map<String, TransConfig> transMap;

	/**
	 * <变量名，配置数值>
	 */
	private final Map<String, String> globalConstMap;

	/**
	 * <变量名，对应判断类型>
	 */
	private final Map<String, String> globalConstTypeMap;

	private final RecordSupport support;

	/**
	 * 创建一个WorkingMemory
	 * @return
	 */
	public WorkingMemory newWorkingMemory() {
		// Each call returns a new WorkingMemory bound to the singleton, which it creates if it is
		// missing.
		return new WorkingMemory(getInstance());
	}

	private RuleBase() {
		// blocking the default constructor to prevent un-initialized instance.
		this.ruleSets = new ConcurrentHashMap(); // ruleSetId:RuleSet
		// The monitor is created here but watches nothing until initClassLoader adds listeners and
		// starts it.
		this.file_fam = new FilesystemAlterationMonitor();
		this.transMap = new ConcurrentHashMap();
		this.globalConstMap = new ConcurrentHashMap();
		this.globalConstTypeMap = new ConcurrentHashMap();
		this.support = new RecordSupport();
	}

	/**
	 * 返回唯一的规则库实例,静态工厂方法
	 * 
	 * @return RuleBase
	 */
	public synchronized static RuleBase getInstance() {
		// Because the method is synchronized, only one thread builds and initializes the instance.
		// If init throws, the error is only logged, and the partly initialized instance is kept
		// and returned on every later call.
		if (null == instance) {
			instance = new RuleBase();
			try {
				instance.init();
			} catch (Exception e) {
				log.error("实例化RuleBase异常", e);
			}
		}
		return instance;
	}

	public void destroy() {
		// Only the polling thread stops; the listeners and loaded state stay in memory.
		instance.file_fam.stop();
	}

	/**
	 * 初始化加载配置和规则数据
	 * @throws ShuffleException 
	 */
	private void init() throws ShuffleException {
		// The class loader and file listeners are set up before constants and transactions are
		// loaded. A constant file that fails to parse is only logged, so transactions, functions,
		// error codes and record listeners still load, and the file listener loads the constants
		// again once the file is fixed.
		instance.initDecisonFlow();
		instance.initClassLoader();
		try {
			instance.initVariable();
		} catch (ShuffleException e) {
			log.error("初始化全局常量异常", e);
		}
		instance.initTrans();
		instance.initFuncs();
		instance.initErrorCode();
		// Class names are separated by semicolons, and blank entries are skipped. Each class is
		// created through its no-argument constructor. A failing class is logged and the loop goes
		// on, so "a.B; ;c.D" tries two classes and adds whichever succeed.
		if (confLoader.isSetupRecordListener()) {
			log.info("配置规则运行轨迹监听器！");
			
			if (confLoader.getRecordListenerClass() != null) {
				String listerners[] = confLoader.getRecordListenerClass()
						.split(";");
				for (String listener : listerners) {
					try {
						if (listener.trim().length() != 0) {
							instance.support
									.addRecordListener((RecordListener) Class
											.forName(listener.trim()).newInstance());
						}
					} catch (InstantiationException e) {
						log.error("配置规则运行轨迹监听器【" + listener + "】异常！", e);
					} catch (IllegalAccessException e) {
						log.error("配置规则运行轨迹监听器【" + listener + "】异常！", e);
					} catch (ClassNotFoundException e) {
						log.error("配置规则运行轨迹监听器【" + listener + "】异常！", e);
					}
				}
			}
		}
	}

	private void initClassLoader() {
		// The thread context loader is preferred so that classes reloaded from the watched folders
		// can see the caller's classpath. The defining loader of RuleBase is used only when no
		// context loader is set.
		ClassLoader parentClassLoader = Thread.currentThread()
				.getContextClassLoader();
		if (parentClassLoader == null) {
			parentClassLoader = instance.getClass().getClassLoader();
		}
		// this is our classloader that exposes the ability to reload classes
		instance.classLoader = new ReloadingClassLoader(parentClassLoader);
		JavaCompiler compiler = JCIFactory.getInstance().getJciClass();
		// Every listener except fileListener notifies the reloading class loader, so a changed
		// rule, jar, class or java file makes it drop and reload its classes.
		ruleListener = new ReloadingRuleListener(instance);
		ruleListener.addReloadNotificationListener(instance.classLoader);

		fileListener = new FileListener(instance);

		classListener = new ReloadingListener();
		classListener.addReloadNotificationListener(instance.classLoader);
		javaListener = new CompilingListener(compiler);
		javaListener.addReloadNotificationListener(instance.classLoader);
		jarListener = new ReloadingJarListener();
		jarListener.addReloadNotificationListener(instance.classLoader);

		String shufflePath = confLoader.getShufflepath();
		if (log.isInfoEnabled()) {
			log.info("开始监听" + shufflePath + "下面的所有文件");
		}
		// Subpaths are built by string concatenation, so shufflePath must end with a separator;
		// "/opt/sf/" gives "/opt/sf/functions/target/lib".
		file_fam.addListener(new File(shufflePath), fileListener);
		if (log.isInfoEnabled()) {
			log.info("开始监听" + shufflePath + "functions/target/lib"
					+ "下面的所有jar文件");
		}
		file_fam.addListener(
				new File(shufflePath + "functions/target/lib"), jarListener);
		if (log.isInfoEnabled()) {
			log.info("开始监听" + shufflePath + "functions/target/classes"
					+ "下面的所有class文件");
		}
		file_fam.addListener(
				new File(shufflePath + "functions/target/classes"),
				classListener);
		if (log.isInfoEnabled()) {
			log.info("开始监听" + shufflePath + "functions/target/java"
					+ "下面的所有java文件");
		}
		file_fam.addListener(
				new File(shufflePath + "functions/target/java"), javaListener);
		if (log.isInfoEnabled()) {
			log.info("开始监听" + confLoader.getRuleFilePath() + "下面的所有rule文件");
		}
		file_fam.addListener(new File(confLoader.getRuleFilePath()),
				ruleListener);
		// The interval must be set before start so that the first poll uses it.
		file_fam.setInterval(confLoader.getListenPeriod());
		file_fam.start();
		if (log.isInfoEnabled()) {
			log.info("监听程序启动完成");
		}
		try {
			// Each wait blocks until that listener has finished its first scan, so rules and
			// functions already on disk are loaded before init goes on. A timeout is only logged
			// and startup continues.
			fileListener.waitForFirstCheck();
		} catch (Exception e) {
			log.error("加载rule文件超过预定时间" + e.getMessage());
		}
		try {
			jarListener.waitForFirstCheck();
		} catch (Exception e) {
			log.error("加载jar文件超过预定时间" + e.getMessage());
		}
		try {
			javaListener.waitForFirstCheck();
		} catch (Exception e) {
			log.error("加载java文件超过预定时间" + e.getMessage());
		}
		try {
			classListener.waitForFirstCheck();
		} catch (Exception e) {
			log.error("加载class文件超过预定时间" + e.getMessage());
		}
		try {
			ruleListener.waitForFirstCheck();
		} catch (Exception e) {
			log.error("加载rule文件超过预定时间" + e.getMessage());
		}
	}

	private void initDecisonFlow() {
		DecisionFlowManager.getInstance();
	}

	public void reLoadRuleBase() throws ShuffleException {
		// Runs the whole init again on the same instance. That builds a new class loader and new
		// listeners and registers them on the existing monitor.
		instance.init();
	}

	/**
	 * 初始化变量
	 * @throws ShuffleException 
	 */
	public synchronized void initVariable() throws ShuffleException {
		// 全局变量
		globalConstMap.clear();
		// Both maps are cleared before parsing, so other threads reading them may find them empty
		// until parseConstant2Map returns.
		globalConstTypeMap.clear();
		try {
			ShuffleTools.parseConstant2Map(
							this.confLoader.getGlobalConstantFile(),
							this.globalConstMap, this.globalConstTypeMap);
			log.info("全局常量配置信息["
					+ confLoader.getGlobalConstantFile() + "]加载完毕！");
		} catch (ShuffleException e) {
			log.error("加载全局常量失败:" + e.getMessage());
			e.printStackTrace();
			// The failure is logged and rethrown with code SF0003; init catches it so that the
			// later loading steps still run.
			throw new ShuffleException("SF0003", "初始化全局常量【"
					+ confLoader.getGlobalConstantFile() + "】异常！", e);
		}

	}

	public void initFuncs() {
		FunctionManager.getInstance().initialize(
				this.confLoader.getFunctionFilePath());
	}
	
	/**
	 * 初始错误码信息加载
	 */
	public void initErrorCode() {
		ErrorCodeManager.getInstance().load(this.confLoader.getErrorCodeFilePath());
	}

	/**
	 * 初始化交易
	 */
	public synchronized void initTrans() {
		// 交易配置
		transMap.clear();
		// Unlike initVariable, a parse failure here is only logged and not rethrown, so transMap
		// may stay empty.
		try {
			ShuffleTools.parseTrans2Map(
					this.confLoader.getTransFilePath(), this.transMap);
			log.info("交易配置信息[" + confLoader.getTransFilePath()
					+ "]加载完毕！");
		} catch (ShuffleException e) {
			log.error("加载交易配置文件失败：" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 获取指定交易配置
	 * @param transId
	 * @return
	 */
	public TransConfig findTransById(String transId) {
		// Returns null for an unknown id. getTrans does the same lookup.
		return instance.transMap.get(transId);
	}

	public List<String> findRuleSetIdList() {
		// Copies the keys into a new list, so later changes to the rule sets are not reflected in
		// it.
		List<String> ret = new ArrayList<String>();
		Iterator<String> it = ruleSets.keySet().iterator();
		while (it.hasNext()) {
			ret.add(it.next());
		}
		return ret;
	}

	public List<String> findRuleIdsByRuleSetId(String ruleSetId) {
		List<String> ret = new ArrayList<String>();
		// The id is used as given, not upper-cased, and an unknown id yields an empty list.
		RuleSet ruleSet = ruleSets.get(ruleSetId);
		if (ruleSet != null) {
			List<Rule> list = ruleSet.rules;
			for (int i = 0; i < list.size(); i++) {
				ret.add(list.get(i).id);
			}
			return ret;
		} else {
			return ret;
		}
	}

	public RecordSupport getSupport() {
		return support;
	}

	public Map<String, String> getGlobalConstMap() {
		// Returns the live map, so callers see the changes made by initVariable and can modify the
		// map themselves.
		return instance.globalConstMap;
	}

	public Map<String, String> getGlobalConstTypeMap() {
		return instance.globalConstTypeMap;
	}

	@Deprecated
	public void generateRuleSet(RuleSet set) throws Exception {
		// The flow is: generate source, compile it against the reloading class loader, write each
		// class's bytes into the memory store, and on any Throwable compile a fallback class built
		// from the error instead. An exception while compiling the fallback propagates to the
		// caller.
		com.obmerex.shuffle.upgrade.common.complier.Compiler compiler = this.ruleListener.getCompiler();
		/** 运行类加载至classloader中 */
		if (store == null) {
			instance.store = new MemoryResourceStore();
			instance.classLoader.addResourceStore(instance.store);
		}
		StringBuffer buffer = UpgradeClassGenerator.getInstance()
				.generateRuleSetClass(instance, set);
		if (buffer != null) {
			try {
				Map<String, byte[]> classBytes = compiler.compile(
						buffer.toString(), instance.getClassLoader());
				if (classBytes != null) { // 这里要保险，如果没有对应的classBytes，最终返回的就是null。
					for (Iterator<Entry<String, byte[]>> it = classBytes
							.entrySet().iterator(); it.hasNext();) {
						Entry<String, byte[]> entry = it.next();
						instance.store.write(entry.getKey(), entry.getValue());
					}
				}
			} catch (Throwable e) {
				log.error("编译规则集" + set.ids + "失败:" + e.getMessage());
				if (set != null) {
					buffer = UpgradeClassGenerator.getInstance()
							.generateDefaultRuleSetClass(instance, set, e);
					Map<String, byte[]> classBytes = compiler.compile(
							buffer.toString(), instance.getClassLoader());
					if (classBytes != null) { // 这里要保险，如果没有对应的classBytes，最终返回的就是null。
						for (Iterator<Entry<String, byte[]>> it = classBytes
								.entrySet().iterator(); it.hasNext();) {
							Entry<String, byte[]> entry = it.next();
							instance.store.write(entry.getKey(),
									entry.getValue());
						}
					}
				}
			}
			// The check runs before addRuleSet, so the class loader is told to reload only when an
			// existing set is being replaced.
			if (instance.isRuleSetExisted(set.id)) {
				instance.classLoader.handleNotification();
			}
			instance.addRuleSet(set.id, set);
		}
	}

	public void addRuleSet(String id, RuleSet set) {
		instance.ruleSets.put(id, set);
	}

	public Iterator<Entry<String, RuleSet>> getRuleSetsEntryIterator() {
		return instance.ruleSets.entrySet().iterator();
	}
	
	/**
	 * 删除规则集被加载在内存当中的结构。
	 */
	public synchronized void removeRuleSet(String filepath) {
		// Removes only the first set whose filepath matches, then stops. Removing while iterating
		// is allowed on a ConcurrentHashMap.
		Iterator<Entry<String, RuleSet>> it = ruleSets.entrySet().iterator();
		Entry<String, RuleSet> entry = null;
		while (it.hasNext()) {
			entry = it.next();
			String rsName = entry.getKey();
			RuleSet rs = entry.getValue();
			if (rs.filepath.equals(filepath)) {
				this.ruleSets.remove(rsName);
				break;
			}
		}
	}

	
	
	/**
	 * 获取指定交易配置
	 * @param id
	 * @return
	 */
	public TransConfig getTrans(String id) {
		return instance.transMap.get(id);
	}

	public void deleteRuleSet(String id) {
		if (id == null) {
			return;
		}
		// Upper-cases the id before removing, in line with getRuleSet.
		instance.ruleSets.remove(id.toUpperCase());
	}

	public RuleSet getRuleSet(String id) {
		if (id == null) {
			return null;
		}
		return instance.ruleSets.get(id.toUpperCase());
	}

	public synchronized boolean isRuleSetExisted(String id) {
		if (id == null) {
			return false;
		}
		return instance.ruleSets.get(id.toUpperCase()) != null;
	}

	public ClassLoader getClassLoader() {
		return instance.classLoader;
	}

	public int getQueueMaxSize() {
		// Read from configuration on each call, not cached.
		return confLoader.getQueueMaxSize();
	}

}

/*
 * Holds the process-wide singleton that stores parsed rule sets by id in a concurrent map, along
 * with transaction configurations, global constants and their types loaded from configured files.
 * The first getInstance call checks the licence, builds the instance and runs init. init creates
 * the decision flow manager, a reloading class loader, a compiler and a filesystem monitor whose
 * listeners reach this instance directly or through a rule reloader. It then loads constants,
 * transactions, functions, error codes and optional run-record listeners. The synchronized reload
 * methods replace the shared maps, and several lookups upper-case the id. destroy stops the
 * monitor and clears the singleton, so the next getInstance starts over.
 */
package com.obmerex.shuffle.rule;

import com.obmerex.shuffle.JCIFactory;
import com.obmerex.shuffle.WorkingMemory;
import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.LicenceException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.handle.ErrorCodeManager;
import com.obmerex.shuffle.licence.LicenceUtils;
import com.obmerex.shuffle.upgrade.FileListener;
import com.obmerex.shuffle.upgrade.common.UpgradeClassGenerator;
import com.obmerex.shuffle.upgrade.decisionflow.DecisionFlowManager;
import com.obmerex.shuffle.upgrade.function.FunctionManager;
import com.obmerex.shuffle.upgrade.rule.ReloadingFunctionListener;
import com.obmerex.shuffle.upgrade.rule.ReloadingRuleListener;
import com.obmerex.shuffle.upgrade.rule.RuleReloader;
import com.obmerex.shuffle.upgrade.trans.TransConfig;
import com.obmerex.shuffle.util.ShuffleTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.jci.ReloadingClassLoader;
import org.apache.commons.jci.listeners.AbstractFilesystemAlterationListener;
import org.apache.commons.jci.monitor.FilesystemAlterationMonitor;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import com.obmerex.shuffle.record.RecordListener;
import com.obmerex.shuffle.record.RecordSupport;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用于放置RuleSet的容器
 */
public class RuleBase {
    private static final Log log = LogFactory.getLog(RuleBase.class);

    // 规则基类实例
    private static volatile RuleBase instance = null;

    // 规则名称和规则对象
    public final Map<String, RuleSet> ruleSets = new ConcurrentHashMap<String, RuleSet>();

    // 使用commons-jci工具监控规则的改变事件
    private final FilesystemAlterationMonitor file_fam = new FilesystemAlterationMonitor();

    private FileListener fileListener = null;

    private ReloadingRuleListener ruleListener = null;

    private ReloadingFunctionListener functionListener = null;

    /**
     * Created lazily by generateRuleSet and added to the class loader at that point; it holds
     * compiled class bytes keyed by class name.
     */
    private ResourceStore store = null;

    /**
     * Replaced on each init; generateRuleSet compiles against it and adds the memory store to it.
     */
    private ReloadingClassLoader classLoader;

    private com.obmerex.shuffle.upgrade.common.complier.Compiler compiler;

    /**
     * One reloader, built with this instance and the compiler, is shared by the rule listener and
     * the function listener.
     */
    private RuleReloader ruleReloader;

    // 规则基础的配置文件类
    private final PropertiesLoader confLoader = PropertiesLoader.getInstance();

    // 调试模式, 取自配置文件
    public final boolean debug = confLoader.getDebug();

    // 规则类中与规则对应的方法
    public final List<Method> listRuleMethod = new ArrayList<Method>();

    // 规则运行轨迹监听器
    private final RecordSupport support = new RecordSupport();

    /**
     * Transaction configurations keyed by transaction id; initTrans clears and refills it.
     */
    private final Map<String, TransConfig> transMap = new ConcurrentHashMap<String, TransConfig>();

    // 全局常量
    private final Map<String, String> globalConstMap = new ConcurrentHashMap<String, String>();

    // 全局常量对应的类型
    private final Map<String, String> globalConstTypeMap = new ConcurrentHashMap<String, String>();

    /**
     * 新建规则集对应的工作内存
     */
    public WorkingMemory newWorkingMemory() {
        // Goes through getInstance, so the first call may trigger the licence check and full
        // initialisation.
        return new WorkingMemory(getInstance());
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private RuleBase() {

    }

    /**
     * 获取单例模式的规则基类实例
     */
    public static RuleBase getInstance() {
        // The first check runs without locking, which keeps the common path cheap once the
        // instance exists. The second check, under the class lock, stops two threads from both
        // building one. The field is volatile so an instance written inside the lock is visible to
        // threads reading outside it.
        if (instance == null) {
            synchronized (RuleBase.class) {
                if (instance == null) {
                    try {
                        // A failed licence check leaves instance null and throws, so every later
                        // call tries the check again.
                        LicenceUtils.checkLicence();
                    } catch (LicenceException e) {
                        throw new IllegalStateException(e);
                    }
                    // Published before init runs because init and the steps it calls reach the
                    // fields through the static instance rather than through this.
                    instance = new RuleBase();
                    try {
                        instance.init();
                    } catch (Exception e) {
                        // An init failure is only logged; the instance stays set and is returned
                        // as it is, and later calls do not run init again.
                        log.error("实例化RuleBase异常", e);
                    }
                }
            }
        }
        return instance;
    }

    // 停止instance的文件监听事件
    public void destroy() {
        // Stops the monitor's scanning first, then clears the singleton under the same lock that
        // getInstance uses, so the next call builds and initialises a fresh instance.
        instance.file_fam.stop();
        synchronized (RuleBase.class) {
            instance = null;
        }
    }

    // 初始化
    private void init() throws ShuffleException {
        // Order is decision flow, class loader and listeners, constants, transactions, functions,
        // error codes. A constant file that fails to parse is only logged, so the steps after it
        // still run, and the file listener loads it again once it is fixed.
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
        // Listener classes come as one ';'-separated string. Names are trimmed and blank entries
        // are skipped, so "a.X; ;b.Y" yields two listeners, each created through its no-argument
        // constructor.
        if (confLoader.isSetupRecordListener()) {
            log.info("配置规则运行轨迹监听器！");

            if (confLoader.getRecordListenerClass() != null) {
                String listerners[] = confLoader.getRecordListenerClass()
                        .split(";");
                for (String listener : listerners) {
                    // A class that cannot be found, created or accessed is logged and skipped, and
                    // the remaining names are still tried.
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

        // The thread context loader is used as parent so compiled rule classes can see application
        // classes; a thread with no context loader falls back to the loader of RuleBase.
        ClassLoader parentClassLoader = Thread.currentThread()
                .getContextClassLoader();
        if (parentClassLoader == null) {
            parentClassLoader = instance.getClass().getClassLoader();
        }

        instance.classLoader = new ReloadingClassLoader(parentClassLoader);

        compiler = JCIFactory.getInstance().getJciClass();

        ruleReloader = new RuleReloader(instance, compiler);

        ruleListener = new ReloadingRuleListener(ruleReloader);
        fileListener = new FileListener(instance);

        functionListener = new ReloadingFunctionListener(ruleReloader);
        // 监听当前配置文件目录
        String shufflePath = confLoader.getShufflepath();
        if (log.isInfoEnabled()) {
            log.info("开始监听" + shufflePath + "下面的所有文件");
        }
        // Three directories are watched: the shuffle path itself, its functions/src subdirectory
        // and the rule file path. For a shuffle path of /conf on a Unix system, the second is
        // /conf/functions/src.
        file_fam.addListener(new File(shufflePath), fileListener);
        // 监听自定义函数目录
        file_fam.addListener(new File(shufflePath + File.separator + "functions/src"), functionListener);

        // 监听规则文件目录
        if (log.isInfoEnabled()) {
            log.info("开始监听" + confLoader.getRuleFilePath()
                     + "下面的所有rule文件");
        }
        file_fam.addListener(new File(confLoader.getRuleFilePath()), ruleListener);

        // 设置监听扫描的间隔时间
        file_fam.setInterval(confLoader.getListenPeriod());
        // Scanning begins only here, after all three listeners and the interval are in place.
        file_fam.start();
        if (log.isInfoEnabled()) {
            log.info("监听程序启动完成");
        }
        // 等待各监听器完成第一次文件遍历
        waitForFirstCheck(fileListener);
        waitForFirstCheck(ruleListener);
        waitForFirstCheck(functionListener);
    }

    /**
     * Loops until waitForFirstCheck returns normally. Any Throwable it throws, interruption
     * included, is swallowed and the wait starts again, so this returns only after the listener
     * has finished its first pass.
     */
    private void waitForFirstCheck(
            AbstractFilesystemAlterationListener listener) {

        boolean isEnd = false;
        while (!isEnd) {
            try {
                listener.waitForFirstCheck();
                isEnd = true;
            } catch (Throwable e) {
                // 等待被打断时继续等待
            }
        }
    }

    // 初始化决策流
    private void initDecisonFlow() {
        // Called for its side effect only; the returned manager is discarded.
        DecisionFlowManager.getInstance();
    }

    public void reLoadRuleBase() throws ShuffleException {
        // Runs the full init again on the singleton, which also builds a new class loader,
        // compiler and listeners and registers them with the same monitor.
        instance.init();
    }

    public synchronized void initVariable() throws ShuffleException {

        // Both maps are emptied before parsing, so while a reload runs, readers of these
        // concurrent maps can see them empty or partly filled.
        globalConstMap.clear();
        globalConstTypeMap.clear();
        try {
            // The parser fills the name-to-value map and the name-to-type map from the configured
            // constant file.
            ShuffleTools.parseConstant2Map(confLoader
                                                   .getGlobalConstantFile(), globalConstMap,
                                           globalConstTypeMap);

            log.info("全局常量配置信息[" + confLoader.getGlobalConstantFile() + "]加载完毕！");
        } catch (ShuffleException e) {
            // The failure is logged and rethrown with code SF0003 and the original exception as
            // its cause; init catches it so that startup continues.
            log.error("加载全局常量失败:" + e.getMessage());
            e.printStackTrace();
            throw new ShuffleException("SF0003", "初始化全局常量【"
                                                 + confLoader.getGlobalConstantFile() + "】异常！", e);
        }
    }

    public void initFuncs() {
        FunctionManager.getInstance().initialize(confLoader.getFunctionFilePath());
    }

    public void initErrorCode() {
        ErrorCodeManager.getInstance().load(confLoader.getErrorCodeFilePath());
    }

    public synchronized void initTrans() {
        // Uses the same clear-then-parse order as initVariable, but a parse failure is only logged
        // and never reaches the caller.
        transMap.clear();
        try {
            ShuffleTools.parseTrans2Map(confLoader.getTransFilePath(), transMap);
            log.info("交易配置信息[" + confLoader.getTransFilePath()
                     + "]加载完毕！");
        } catch (ShuffleException e) {
            log.error("加载交易配置文件失败：" + e.getMessage());
            e.printStackTrace();
        }
    }

    public TransConfig findTransById(String transId) {
        // Returns null for an unknown id; a null id throws NullPointerException because
        // ConcurrentHashMap takes no null keys. getTrans does the same lookup.
        return instance.transMap.get(transId);
    }

    public List<String> findRuleSetIdList() {
        // Copies the keys into a new list, a snapshot that later additions or removals do not
        // change; its order is the map's iteration order, which is unspecified.
        List<String> ret = new ArrayList<String>();
        Iterator<String> it = ruleSets.keySet().iterator();
        while (it.hasNext()) {
            ret.add(it.next());
        }
        return ret;
    }

    public List<String> findRuleIdsByRuleSetId(String ruleSetId) {
        List<String> ret = new ArrayList<String>();
        // The id is used as given, without the upper-casing that getRuleSet applies, and must name
        // a stored set. Ids come back in the order of the set's rules list, which is salience
        // order after sortOrder.
        RuleSet ruleSet = ruleSets.get(ruleSetId);
        List<Rule> list = ruleSet.rules;
        for (int i = 0; i < list.size(); i++) {
            ret.add(list.get(i).id);
        }
        return ret;
    }

    public RecordSupport getSupport() {
        return support;
    }

    public Map<String, String> getGlobalConstMap() {
        // Returns the live map, so callers see later reloads, and any change they make is seen by
        // every other user.
        return instance.globalConstMap;
    }

    public Map<String, String> getGlobalConstTypeMap() {
        return instance.globalConstTypeMap;
    }

    @Deprecated
    public void generateRuleSet(RuleSet set) {
        if (store == null) {
            instance.store = new MemoryResourceStore();
            instance.classLoader.addResourceStore(instance.store);
        }
        // A null result from the generator means nothing is compiled or stored.
        StringBuilder buffer = UpgradeClassGenerator.getInstance().generateRuleSetClass(instance, set);

        if (buffer != null) {
            try {
                // Compiles the generated source against the reloading loader and writes each
                // resulting class into the store under its name.
                Map<String, byte[]> classBytes = compiler.compile(buffer
                                                                          .toString(), instance.getClassLoader());
                if (classBytes != null) {
                    Iterator<Map.Entry<String, byte[]>> it = classBytes.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, byte[]> entry = it.next();
                        instance.store.write(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Throwable e) {
                // On any compile failure, a default class built from the set and the exception is
                // generated and compiled in its place, so the set still gets a class. An exception
                // from that second compile is not caught here and leaves the method.
                log.error("编译规则集" + set.ids + "失败:" + e.getMessage());
                if (set != null) {
                    buffer = UpgradeClassGenerator.getInstance().generateDefaultRuleSetClass(instance, set, e);
                    Map<String, byte[]> classBytes = compiler.compile(buffer
                                                                              .toString(), instance.getClassLoader());
                    if (classBytes != null) {
                        Iterator<Map.Entry<String, byte[]>> it = classBytes.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, byte[]> entry = it.next();
                            instance.store.write(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
            // Only when a set with this id was already present does the loader drop its cached
            // classes, so that the rewritten classes replace those loaded before.
            if (instance.isRuleSetExisted(set.id)) {
                // 刷新缓存
                instance.classLoader.handleNotification();
            }
            // The set is stored even when compilation fell back to the default class.
            instance.addRuleSet(set.id, set);
        }
    }

    /**
     * 将规则文件解析后的RuleSet对象放入缓存中
     */
    public void addRuleSet(String id, RuleSet set) {
        // Stores under the id as given. getRuleSet, deleteRuleSet and isRuleSetExisted upper-case
        // their argument, so they find only sets stored under an upper-case id. For example, a set
        // added as "rs01" is missed by getRuleSet("rs01"), which looks up "RS01".
        instance.ruleSets.put(id, set);
    }

    /**
     * 遍历所有规则集执行回调
     */
    public void doWidthRuleSet(RuleSetCallback cb) {
        // The values of a ConcurrentHashMap iterate weakly consistently. Sets added or removed by
        // the callback or by another thread may or may not be visited, and no
        // ConcurrentModificationException is thrown.
        Iterator<RuleSet> it = instance.ruleSets.values().iterator();
        while (it.hasNext()) {
            cb.callback(it.next());
        }
    }

    /**
     * Matches on the set's file path, not its id. Only the first set found with that path is
     * removed and returned, and null comes back when none matches.
     */
    public synchronized RuleSet removeRuleSet(String filepath) {
        RuleSet rs = null;
        Iterator<Map.Entry<String, RuleSet>> it = ruleSets.entrySet().iterator();
        Map.Entry<String, RuleSet> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            String rsName = entry.getKey();
            RuleSet candidate = entry.getValue();
            if (candidate.filepath.equals(filepath)) {
                rs = candidate;
                // ConcurrentHashMap allows removal while its iterator is open, and the loop stops
                // right after.
                ruleSets.remove(rsName);
                break;
            }
        }
        return rs;
    }

    /**
     * 根据交易id号返回该交易对应的配置信息
     */
    public TransConfig getTrans(String id) {
        return instance.transMap.get(id);
    }

    /**
     * 删除一个ruleset
     */
    public void deleteRuleSet(String id) {
        // A null id is ignored; any other id is upper-cased before removal, so "rs01" removes the
        // entry keyed "RS01".
        if (id == null) {
            return;
        }
        instance.ruleSets.remove(id.toUpperCase());
    }

    /**
     * 通过规则集id获取对应的规则集
     */
    public RuleSet getRuleSet(String id) {
        // Returns null for a null id or when no set is stored under the upper-cased id.
        if (id != null) {
            return instance.ruleSets.get(id.toUpperCase());
        }
        return null;
    }

    public synchronized boolean isRuleSetExisted(String id) {
        if (id == null) {
            return false;
        }
        // Same upper-cased lookup as getRuleSet; a null id answers false.
        return (instance.ruleSets.get(id.toUpperCase()) != null);
    }

    public ReloadingClassLoader getClassLoader() {
        // Returns the loader built by the latest init, the one generateRuleSet compiles against.
        return instance.classLoader;
    }

    public int getQueueMaxSize() {
        // Read from configuration on each call, not cached.
        return confLoader.getQueueMaxSize();
    }
}

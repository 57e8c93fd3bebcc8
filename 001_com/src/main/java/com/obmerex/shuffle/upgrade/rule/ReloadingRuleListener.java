/*
 * Turns .rule files in a watched directory into compiled rule set classes kept in a transactional
 * in-memory store. For a deleted rule file, a rule set id is taken from the file name, and that
 * set is removed from the RuleBase and its class from the store. Created and changed files are
 * parsed by UpgradeRuleSetLoader, registered in the RuleBase, and turned into Java source by
 * UpgradeClassGenerator, which is queued in the reader map. After these passes each queued source
 * is compiled against the RuleBase class loader and the class bytes are written to the store; when
 * compiling fails, a generated default class is compiled in its place. onStart must run before
 * isReloadRequired, because it creates the reader map.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.common.UpgradeClassGenerator;
import com.obmerex.shuffle.upgrade.common.complier.Compiler;
import com.obmerex.shuffle.upgrade.common.complier.support.JavassistCompiler;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.jci.listeners.ReloadingListener;
import org.apache.commons.jci.monitor.FilesystemAlterationObserver;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.jci.stores.TransactionalResourceStore;
import org.apache.commons.jci.utils.ConversionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 规则文件监控实现类
 *
 */
public class ReloadingRuleListener extends ReloadingListener {
	private final Log log = LogFactory.getLog(ReloadingRuleListener.class);
	private final Compiler compiler;
	private final TransactionalResourceStore transactionalStore;
	/**
	 * Rule set to generated source waiting to be compiled; null until onStart, replaced by an
	 * empty map on each onStart, and filled by isReloadRequired.
	 */
	private Map<RuleSet, String> reader;
	private UpgradeRuleSetLoader ruleSetLoader = new UpgradeRuleSetLoader();
	private RuleBase ruleBase = null;
	/**
	 * 构造方法
	 * @param rb 规则库实例
	 */
	public ReloadingRuleListener(RuleBase rb) {
		// Defaults to the Javassist-backed compiler.
		this(rb,new JavassistCompiler());
	}
	/**
	 * 构造方法
	 * @param rb 规则库实例
	 */
	public ReloadingRuleListener(RuleBase rb, Compiler javassistCompiler) {
		// Defaults to a transactional wrapper around an in-memory store.
		this(rb,javassistCompiler, new TransactionalResourceStore(
				new MemoryResourceStore()));
	}
	/**
	 * 构造方法
	 * @param rb 规则库实例
	 * @param pCompiler 编译器
	 */
	public ReloadingRuleListener(RuleBase rb,Compiler pCompiler,
			TransactionalResourceStore pTransactionalStore) {
		super(pTransactionalStore);
		compiler = pCompiler;
		transactionalStore = pTransactionalStore;
		this.ruleBase= rb;
	}
	/**
	 * 获取编译器
	 */
	public Compiler getCompiler() {
		return compiler;
	}
	/**
	 * 获取文件后缀
	 */
	public String getSourceFileExtension() {
		return ".java";
	}
	/**
	 * 获取Reader
	 */
	public Map<RuleSet, String> getReader() {
		// Returns a new empty map on every call; onStart uses it to reset reader.
		return new HashMap<RuleSet, String>();
	}
	/**
	 * 根据文件获取源文件名
	 */
	public String getSourceNameFromFile(
			FilesystemAlterationObserver pObserver, File pFile) {
		// Example: root /rules and file /rules/a/b.rule give the relative name a/b.rule, then a/b
		// with the extension stripped, then a/b.java.
		return ConversionUtils.stripExtension(
				ConversionUtils.getResourceNameFromFileName(ConversionUtils
						.relative(pObserver.getRootDirectory(), pFile)))
				+ getSourceFileExtension();
	}

	/**
	 * 获取资源存储
	 */
	public ResourceStore getStore() {
		return transactionalStore;
	}

	/**
	 * 监控启动
	 */
	@Override
	public void onStart(FilesystemAlterationObserver pObserver) {
		super.onStart(pObserver);
		// Each monitoring pass starts with an empty queue of sources.
		reader = getReader();
		transactionalStore.onStart();
	}

	/**
	 * 监控结束
	 */
	@Override
	public void onStop(FilesystemAlterationObserver pObserver) {
		super.onStop(pObserver);
	}
	/**
	 * 监测，是否新增规则
	 */
	public boolean isReloadRequired(FilesystemAlterationObserver pObserver) {
		boolean reload = false;
		Collection<File> created = getCreatedFiles();
		Collection<File> changed = getChangedFiles();
		Collection<File> deleted = getDeletedFiles();
		if (deleted.size() > 0) {
			for (File file : deleted) {
				RuleSet rs = null;
				try {
					String fileName = file
							.getCanonicalPath();
					if (!fileName.endsWith(".rule")) {
						continue;
					}
					// Backslashes are turned into slashes so the last-slash search below also
					// works on Windows paths.
					fileName = fileName.replace("\\", "/");
					int idx = fileName.lastIndexOf("/");
					// Drops the five characters of ".rule" and upper-cases the rest:
					// /rules/order.rule gives idx at the last slash and the id ORDER.
					String rulesetId = fileName.substring(idx + 1,
							fileName.length() - 5).toUpperCase();
					rs = ruleBase.getRuleSet(rulesetId);
				} catch (IOException e) {
					log.error("移除规则集" + file + "失败："
							+ e.getMessage());
				}
				// Only a rule set known to the RuleBase is removed; a deleted file with no
				// matching set changes nothing.
				if(rs!=null){
					ruleBase.deleteRuleSet(rs.id);
					// The store key is the class name turned into a resource path, for example
					// a.b.C becomes a/b/C.class.
					transactionalStore.remove(ConversionUtils.convertClassToResourcePath(rs.classname));
					reload = true;
				}
			}
		}
		
		if (created.size() > 0) {
			for (File file : created) {
				if (!file.getName().endsWith(".rule")) {
					continue;
				}
				RuleSet rs = null;
				try {
					if(log.isDebugEnabled()){
						log.debug("准备加载规则集文件"+file);
					}
					// A null result means nothing is registered and the file does not trigger a
					// reload.
					rs = ruleSetLoader.addFromURL(ruleBase,file.getCanonicalPath());
					if (rs != null) {
						if(log.isDebugEnabled()){
							log.debug("获取规则集文件RuleSet成功"+file);
						}
						ruleBase.addRuleSet(rs.id,rs);
						StringBuffer buffer = UpgradeClassGenerator.getInstance().generateRuleSetClass(ruleBase, rs);
						// Source is only queued here; it is compiled in the final pass below.
						reader.put(rs, buffer.toString());
						reload = true;
					}
				} catch (Exception e) {
					log.error("加载规则文件" + file + "失败："
							+ e.getMessage());
				}
			}
		}
		if (changed.size() > 0) {
			for (File file : changed) {
				if (!file.getName().endsWith(".rule")) {
					continue;
				}
				RuleSet rs = null;
				try {
					if(log.isDebugEnabled()){
						log.debug("准备加载规则集文件"+file);
					}
					String fileName = file.getCanonicalPath();
					// The previous rule set is removed before the file is parsed again; the
					// canonical path is the argument passed.
					ruleBase.removeRuleSet(fileName);//重新加载，先删除
					rs = ruleSetLoader.addFromURL(ruleBase,file.getCanonicalPath());
				} catch (IOException e) {
					log.error("重新加载规则文件" + file + "失败："
							+ e);
				}
				// Only IOException is caught above, so an exception from registration or source
				// generation here leaves this method.
				if (rs != null) {
					if(log.isDebugEnabled()){
						log.debug("获取规则集文件RuleSet成功"+file);
					}
					ruleBase.addRuleSet(rs.id,rs);
					StringBuffer buffer = UpgradeClassGenerator.getInstance().generateRuleSetClass(ruleBase, rs);
					reader.put(rs, buffer.toString());
					reload = true;
				}
			}
		}
		
		// Compiles every source queued since the last onStart, including those from earlier calls.
		if (reader.size() > 0) {
			if (log.isDebugEnabled()) {
				log.debug("created:" + created.size() + " changed:"
						+ changed.size() + " deleted:" + deleted.size()
						+ " resources");
			}
			Iterator<Map.Entry<RuleSet, String>> it = reader
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<RuleSet, String> entry = it
						.next();
				try {
					// Each name and byte array returned by the compiler is written to the
					// transactional store under that name.
					Map<String, byte[]> classBytes = compiler.compile(
							entry.getValue(), ruleBase.getClassLoader());
					if(classBytes!=null){
						Iterator<Map.Entry<String, byte[]>> its = classBytes.entrySet().iterator();
						while(its.hasNext()){
							Map.Entry<String, byte[]> entrys = its.next();
							transactionalStore.write(entrys.getKey(),entrys.getValue());
						}
					}
				}catch(Throwable e) {
					RuleSet rs=entry.getKey();
					log.error("编译规则集"+rs.ids+"失败:"+e.getMessage());
					if(rs!=null){
						try{
							// The generator is given the failure and produces a default class for
							// the same rule set, which is compiled and stored in place of the
							// failed one.
							StringBuffer buffer = UpgradeClassGenerator.getInstance().generateDefaultRuleSetClass(ruleBase,rs,e);
							Map<String, byte[]> classBytes = compiler.compile(
									buffer.toString(), ruleBase.getClassLoader());
							if(classBytes!=null){
								Iterator<Map.Entry<String, byte[]>> its = classBytes.entrySet().iterator();
								while(its.hasNext()){
									Map.Entry<String, byte[]> entrys = its.next();
									transactionalStore.write(entrys.getKey(),entrys.getValue());
								}
							}
							// Set only when the default class compiled without throwing.
							reload=true;
						}catch(Throwable ee){
							log.error("未知异常导致生成默认class类失败",ee);
						}
					}
				}
			}
		}
		return reload;
	}
}

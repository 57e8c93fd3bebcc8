/*
 * Reloads rule-engine configuration when files under the watched root appear, change or disappear,
 * driven by the filesystem observer calling onStop after each scan. Each file is filtered by
 * extension, then routed first by its parent directory (trans, tables, sql) and only then by file
 * name to the matching manager or RuleBase init method. Every pass also advances a counter that
 * periodically runs a licence check and destroys the rule base if it fails.
 */
package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.db.sql.SqlManager;
import com.obmerex.shuffle.exception.LicenceException;
import com.obmerex.shuffle.exception.handle.ErrorCodeManager;
import com.obmerex.shuffle.licence.LicenceUtils;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.chamption.ChamptionManager;
import com.obmerex.shuffle.upgrade.decisionflow.DecisionFlowManager;
import com.obmerex.shuffle.upgrade.domain.DomainTableLoader;

import java.io.File;
import java.util.Collection;

import org.apache.commons.jci.listeners.AbstractFilesystemAlterationListener;
import org.apache.commons.jci.monitor.FilesystemAlterationObserver;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileListener extends AbstractFilesystemAlterationListener {
	private static final Log log = LogFactory.getLog(FileListener.class);

	/**
	 * Counts observer passes since the last licence check.
	 */
	private int count = 0;

	private RuleBase ruleBase = null;

	public FileListener(RuleBase rb) {
		this.ruleBase = rb;
	}

	/**
	 * The check runs only once count exceeds 90 * 64 = 5760: calls 1 to 5761 just increment it,
	 * and the 5762nd checks and resets it to 0, so checks fall on every 5762nd pass. On
	 * LicenceException the rule base is destroyed; the counter resets either way.
	 */
	public void checkLicence() {
		if (this.count > 90 * 64) {
			try {
				LicenceUtils.checkLicence();
			} catch (LicenceException e) {
				ruleBase.destroy();
			}
			this.count = 0;
		} else
			this.count += 1;
	}

	@Override
	public void onStop(FilesystemAlterationObserver pObserver) {
		// The licence is counted before any file is handled, so it is counted on every pass, even
		// one with no changes. Created, changed and deleted files are then processed in that
		// order, and only then is the check signalled, so waitForFirstCheck returns with the
		// settings loaded.
		checkLicence();
		Collection<File> created = getCreatedFiles();
		Collection<File> changed = getChangedFiles();
		Collection<File> deleted = getDeletedFiles();

		if (created.size() > 0) {
			for (File file : created) {
				try {
					File parentFile = file.getParentFile();
					String fileName = file.getCanonicalPath();
					// Only these extensions go on; .jar, .java and .class files pass this filter
					// but reach a loader only through the trans, tables or sql directory branches,
					// since no file-name branch matches them.
					if (fileName.endsWith(".xml") || fileName.endsWith(".jar")
							|| fileName.endsWith(".java")
							|| fileName.endsWith(".class")
							|| fileName.endsWith(".properties")) {
						if (log.isInfoEnabled())
							log.info("发现新文件[" + fileName + "]！");
						String parentName = parentFile.getCanonicalPath();
						String rootPath = pObserver.getRootDirectory()
								.getCanonicalPath();

						// Both separators are tried so the trans test works with Windows and Unix
						// paths; it is a prefix test, so deeper directories below trans match too.
						if ((parentName.startsWith(rootPath + "\\trans"))
								|| (parentName.startsWith(rootPath + "/trans"))) {
							// 交易目录下的决策流文件
							DecisionFlowManager.getInstance().loadSingleFile(
									file);
						} else if (parentName.endsWith("tables")) {
							// Parent-directory tests come before file-name tests, so any file,
							// e.g. globalConst.xml, inside a directory whose name ends in tables
							// goes to the table loader instead.
							DomainTableLoader.getInstance().parseTheFile(file);
						} else if (parentName.endsWith("sql")) {
							// endsWith compares the raw name, so any directory name ending in sql
							// qualifies, not only one named exactly sql.
							SqlManager.getInstance().loadSqlConfig(file);
						} else if ((fileName
								.endsWith("globalConst.xml"))) {
							if (log.isInfoEnabled())
								log.info("开始加载全局变量配置文件globalConst.xml");
							// No file is passed: initVariable, like initTrans and initFuncs, takes
							// no argument, so what it reads is up to RuleBase.
							ruleBase.initVariable();
							if (log.isInfoEnabled())
								log.info("全局变量配置文件globalConst.xml加载完成");
						} else if ((fileName
								.endsWith("transDefine.xml"))) {
							if (log.isInfoEnabled())
								log.info("开始加载交易定义文件transDefine.xml");
							ruleBase.initTrans();
							if (log.isInfoEnabled())
								log.info("交易定义文件transDefine.xml加载完成");
						} else if (fileName.endsWith("function.xml")) {
							if (log.isInfoEnabled())
								log.info("开始加载全局函数配置文件function.xml");
							ruleBase.initFuncs();
							if (log.isInfoEnabled())
								log.info("全局函数配置文件function.xml加载完成");
						} else if (fileName.endsWith("strategy.xml")) {
							if (log.isInfoEnabled())
								log.info("开始加载冠军挑战者决策配置文件strategy.xml");
							// The strategy and error-code managers receive the canonical path
							// string rather than the File.
							ChamptionManager.getInstance().loadFile(fileName);
							if (log.isInfoEnabled())
								log.info("冠军挑战者决策配置文件strategy.xml加载完成");
						} else if (fileName.endsWith("errorCode.properties")) {
							if (log.isInfoEnabled())
								log.info("开始加载错误码配置文件errorCode.properties");
							ErrorCodeManager.getInstance().load(fileName);
							if (log.isInfoEnabled())
								log.info("错误码配置文件errorCode.properties加载完成");
						}
					}
				} catch (Exception e) {
					// A failure is logged per file and the loop goes on, so one bad file does not
					// block the rest; here only the message is logged, without the stack trace.
					log.error("处理文件" + file.getName() + "失败:"
							+ e.getMessage());
				}
			}
		}

		// Changed files are routed exactly like created ones; only the log wording differs, and
		// reloads of globalConst.xml and transDefine.xml are not logged.
		if (changed.size() > 0) {
			for (File file : changed) {
				try {
					File parentFile = file.getParentFile();
					String fileName = file.getCanonicalPath();
					if (fileName.endsWith(".xml") || fileName.endsWith(".jar")
							|| fileName.endsWith(".java")
							|| fileName.endsWith(".class")
							|| fileName.endsWith(".properties")) {
						if (log.isInfoEnabled())
							log.info("发现被修改的文件[" + fileName + "]！");
						String parentName = parentFile.getCanonicalPath();
						String rootPath = pObserver.getRootDirectory()
								.getCanonicalPath();

						if ((parentName.startsWith(rootPath + "\\trans"))
								|| (parentName.startsWith(rootPath + "/trans"))) {
							// 交易目录下的决策流文件
							DecisionFlowManager.getInstance().loadSingleFile(
									file);
						} else if (parentName.endsWith("tables")) {
							DomainTableLoader.getInstance().parseTheFile(file);
						} else if (parentName.endsWith("sql")) {
							SqlManager.getInstance().loadSqlConfig(file);
						} else if ((fileName
								.endsWith("globalConst.xml"))) {
							ruleBase.initVariable();
						} else if ((fileName
								.endsWith("transDefine.xml"))) {
							ruleBase.initTrans();
						} else if (fileName.endsWith("function.xml")) {
							if (log.isInfoEnabled())
								log.info("开始重载全局函数配置文件function.xml");
							ruleBase.initFuncs();
							if (log.isInfoEnabled())
								log.info("全局函数配置文件function.xml重载完成");
						} else if (fileName.endsWith("strategy.xml")) {
							if (log.isInfoEnabled())
								log.info("开始重载冠军挑战者决策配置文件strategy.xml");
							ChamptionManager.getInstance().loadFile(fileName);
							if (log.isInfoEnabled())
								log.info("冠军挑战者决策配置文件strategy.xml重载完成");
						} else if (fileName.endsWith("errorCode.properties")) {
							if (log.isInfoEnabled())
								log.info("开始加载错误码配置文件errorCode.properties");
							ErrorCodeManager.getInstance().load(fileName);
							if (log.isInfoEnabled())
								log.info("错误码配置文件errorCode.properties加载完成");
						}
					}
				} catch (Exception e) {
					log.error("处理文件" + file.getName() + "失败", e);
				}

			}
		}

		if (deleted.size() > 0) {
			for (File file : deleted) {
				try {
					File parentFile = file.getParentFile();
					String fileName = file.getCanonicalPath();
					if (fileName.endsWith(".xml") || fileName.endsWith(".jar")
							|| fileName.endsWith(".java")
							|| fileName.endsWith(".class")
							|| fileName.endsWith(".properties")) {
						if (log.isInfoEnabled())
							log.info("文件[" + fileName + "]被删除！");
						String rootPath = pObserver.getRootDirectory()
								.getCanonicalPath();
						String parentName = parentFile.getCanonicalPath();

						// Only decision-flow files under trans are actually unloaded, by canonical
						// path; table files are just logged, and there is no sql branch, so a
						// deleted sql-directory file reaches only the name checks.
						if ((parentName.startsWith(rootPath + "\\trans"))
								|| (parentName.startsWith(rootPath + "/trans"))) {
							// 交易目录下的决策流文件
							DecisionFlowManager.getInstance().removeFile(
									fileName);
						} else if (parentName.endsWith("tables")) {
							if (log.isInfoEnabled())
								log.info("表模型文件" + fileName + "被删除");
						} else if ((fileName
								.endsWith("globalConst.xml"))) {
							// Nothing is unloaded here; the warning is the only effect.
							log.warn("globalConst.xml为shuffle的全局常量文件，只能修改，不能删除！");
						} else if ((fileName
								.endsWith("transDefine.xml"))) {
							log.warn("transDefine.xml为shuffle的决策流配置文件，只能修改，不能删除！");
						} else if (fileName.endsWith("function.xml")) {
							log.warn("function.xml为shuffle的全局函数配置文件，只能修改，不能删除！");
						} else if (fileName.endsWith("strategy.xml")) {
							log.warn("strategy.xml为shuffle的冠军挑战者机制配置文件，只能修改，不能删除！");
						} else if (fileName.endsWith("errorCode.properties")) {
							log.warn("errorCode.properties为错误码配置文件，只能修改，不能删除！");
						}
					}
				} catch (Exception e) {
					log.error("处理文件" + file.getName() + "失败", e);
				}

			}
		}
		super.onStop(pObserver);
	}
}

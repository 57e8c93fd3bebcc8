/*
 * Watches rule files and rebuilds a rule set when its file is new or its modification time
 * changes. Files ending in .xml go through RuleSetLoader and JavaClassGenerator, and .rule files
 * go through UpgradeRuleSetLoader and UpgradeClassGenerator. fileMap, keyed by canonical path,
 * holds the last modification time seen for each file. setRuleFilePath must be called before
 * beginListening, which schedules a rescan of the whole directory every RuleBase.listenPeriod.
 */
package com.obmerex.shuffle.rule;

import com.obmerex.shuffle.common.JavaClassGenerator;
import com.obmerex.shuffle.upgrade.common.UpgradeClassGenerator;
import com.obmerex.shuffle.upgrade.rule.UpgradeRuleSetLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleFileListener {
	private static final Log log = LogFactory.getLog(RuleFileListener.class);
	private static RuleFileListener instance;
	private String rulefilepath = null;
	private boolean isRunning = false;
	private final Map fileMap = new HashMap();
	private RuleBase rb =RuleBase.getInstance();

	private RuleFileListener() {};
	public static RuleFileListener getInstance(){
		if (instance == null) {
			instance = new RuleFileListener();
		}
		return instance;
	}
	public void setRuleFilePath(String rulefilepath) {
		this.rulefilepath = rulefilepath;
	}
	
	/**
	 * Recording a file here marks it as already loaded, so scans reload it only after its
	 * modification time changes.
	 */
	public void addRuleFile(File file) throws Exception{		
		fileMap.put(file.getCanonicalPath(), new Long(file.lastModified()));			
	}
	
	public void beginListening() {
		// Without a path nothing is scheduled, and a second call while running is ignored, so each
		// listener starts at most one timer.
		if (rulefilepath == null||isRunning)
			return;		
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {				
				refreshAllRules();
			}
		}, RuleBase.listenPeriod, RuleBase.listenPeriod);
		isRunning = true;
	}
	
	private void refreshAllRules(){
		try {
			File d = new File(rulefilepath);		
			java.util.List _list = RuleBaseLoader.listAllFiles(d);
			File[] list = (File[]) _list.toArray(new File[0]);			
			refresh(list);			
		} catch (Exception e) {
			// Catching here keeps one failed scan from killing the timer thread, so the next
			// period still runs.
			e.printStackTrace();
		}
	}
	
	public void refreshSingleRule(String rulePath) {
		try {
			File f=new File(rulePath);
			if(f.exists()&&f.isFile()){
				File[] list =new File[1];
				list[0]=f;
				refresh(list);
			}else{
				log.info("===>Update RuleSet: Rule File "+rulePath+" does not exists!");				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refresh(File[] list){		
		long l = 0;
		File d = null;
		for (int i = 0; i < list.length; i++) {
			try {
				d = list[i];
				if (d.isFile() && d.getCanonicalPath().endsWith(".xml")) {
					if (!fileMap.containsKey(d.getCanonicalPath())) {
						RuleSetLoader rsl = new RuleSetLoader();
						RuleSet rs =rsl.addFromURL(d.getCanonicalPath());
						if (rs != null) {
							// A rule set whose id is already present replaces the earlier entry.
							rb.ruleSets.put(rs.id, rs);
							JavaClassGenerator.getInstance().generateRuleSetClass(rb, rs);
							// The time is recorded only after a successful load, so a file that
							// yields no rule set is retried on every scan.
							fileMap.put(d.getCanonicalPath(), new Long(
									d.lastModified()));
							log.info("===>Add RuleSet: " + rs.id + " from "+ rs.filepath+ " ok!");							
						}
					} else {
						l = ((Long) fileMap.get(d.getCanonicalPath()))
								.longValue();
						// Any difference counts as a change, so a file restored with an earlier
						// timestamp is still reloaded.
						if (d.lastModified() != l) {
							//删除该规则集合
							rb.removeRuleSet(d.getCanonicalPath());
							RuleSetLoader rsl = new RuleSetLoader();
							RuleSet rs =rsl.addFromURL(d.getCanonicalPath());
							if (rs != null) {
								rb.ruleSets.put(rs.id, rs);								
								// Clearing the loader makes the generator build a new
								// ResourceStoreClassLoader over the same store, so the recompiled
								// class is loaded fresh and not served from the old loader's
								// cache.
								rb.classLoader=null;
								JavaClassGenerator.getInstance().generateRuleSetClass(rb, rs);
								fileMap.put(d.getCanonicalPath(), new Long(
										d.lastModified()));
								log.info("===>Update RuleSet: " + rs.id + " from "+ rs.filepath+ " ok!");								
							}
						}
					}
				}else if (d.isFile() && d.getCanonicalPath().endsWith(".rule")) {
					if (!fileMap.containsKey(d.getCanonicalPath())) {
						UpgradeRuleSetLoader rsl = new UpgradeRuleSetLoader();
						RuleSet rs =rsl.addFromURL(d.getCanonicalPath());
						if (rs != null) {
							rb.ruleSets.put(rs.id, rs);
							UpgradeClassGenerator.getInstance().generateRuleSetClass(rb, rs);
							fileMap.put(d.getCanonicalPath(), new Long(d
									.lastModified()));
							log.info("===>Add RuleSet: " + rs.id + " from "+ rs.filepath+ " ok!");							
						}
					} else {
						l = ((Long) fileMap.get(d.getCanonicalPath())).longValue();
						if (d.lastModified() != l) {
							rb.removeRuleSet(d.getCanonicalPath());
							UpgradeRuleSetLoader rsl = new UpgradeRuleSetLoader();
							RuleSet rs =rsl.addFromURL(d.getCanonicalPath());
							if (rs != null) {
								rb.ruleSets.put(rs.id, rs);
								rb.classLoader=null;
								UpgradeClassGenerator.getInstance().generateRuleSetClass(rb, rs);
								fileMap.put(d.getCanonicalPath(), new Long(d.lastModified()));
								log.info("===>Update RuleSet: " + rs.id + " from "+ rs.filepath+ " ok!");								
							}
						}
					}
				}
			} catch (IOException e) {
				// An I/O error on one file is printed and the loop moves on to the remaining
				// files.
				e.printStackTrace();
			}
		}		
	}
}

/*
 * Mirrors the entries of jar files in a watched directory into a resource store, so that reloading
 * code built on that store can see them. Each created or changed file whose canonical path ends in
 * .jar has every entry returned by JarAnalyzer written to the store, and the entry names are
 * recorded under that path in lastJarClassList. Deleted and changed files first have their
 * recorded names removed from the store. That map is the only link between store entries and the
 * jar they came from, so a deletion cleans up only paths that were earlier seen as created or
 * changed.
 */
package com.obmerex.shuffle.upgrade.function.load;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.jci.listeners.ReloadingListener;
import org.apache.commons.jci.monitor.FilesystemAlterationObserver;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * jar包监控实现类
 *
 */
public class ReloadingJarListener extends ReloadingListener {
	private final Log log = LogFactory.getLog(ReloadingJarListener.class);
	/**
	 * Same store that is handed to the superclass, so writes and removals here reach the store the
	 * reloading machinery reads.
	 */
	private ResourceStore store = null;
	
	/**
	 * Maps a canonical jar path to the entry names last written for it; a created file that is not
	 * a jar is recorded with an empty list.
	 */
	private Map<String,List<String>> lastJarClassList=new HashMap();
	
	/**
	 * 默认构造方法
	 */
	public ReloadingJarListener() {
		// Entries are then held in memory only.
		this(new MemoryResourceStore());
	}
	/**
	 * 构造方法
	 */
	public ReloadingJarListener(ResourceStore store) {
		super(store);
		this.store = store;
	}
	/**
	 * 监测时调用，是否存在新增jar包及新增方法
	 */
	public boolean isReloadRequired(FilesystemAlterationObserver pObserver) {
		boolean reload = false;
		Collection<File> created = getCreatedFiles();
		Collection<File> changed = getChangedFiles();
		Collection<File> deleted = getDeletedFiles();
		if (created.size() > 0) {
			for (File file : created) {
				String fileName = null;
				try {
					fileName = file.getCanonicalPath();
					List<String> rescList=new ArrayList<String>();
					if (fileName.endsWith(".jar")) {
						// A null result skips the file entirely, so nothing is recorded for its
						// path.
						Map<String, byte[]> list = JarAnalyzer.getContentFromJarFile(fileName);
						if(list == null) {
							continue;
						}
						Iterator<Map.Entry<String, byte[]>> it = list.entrySet()
								.iterator();
						Map.Entry<String, byte[]> entry = null;
						while (it.hasNext()) {
							entry = it.next();
							String resourceName = entry.getKey();
							rescList.add(resourceName);
							
							// Entry names are used directly as store keys, so a later jar holding
							// the same name replaces these bytes.
							store.write(resourceName, entry.getValue());
						}
					}
					lastJarClassList.put(fileName, rescList);
				} catch (Exception e) {
					if (log.isErrorEnabled()){
						log.error("解析jar文件" + fileName
								+ "失败:" + e.getMessage());
					}
				}
			}
		}
		if (deleted.size() > 0) {
			for (File file : deleted) {
				String fileName = null;
				try {
					fileName = file.getCanonicalPath();
					// Looked up by canonical path, the same key that creation used.
					List<String> rescList=lastJarClassList.get(fileName);
					if(rescList!=null){
						for (int i = 0; i < rescList.size(); i++) {
							store.remove(rescList.get(i));
						}
					}
				} catch (Exception e) {
					if (log.isErrorEnabled()){
						log.error("解析jar文件" + fileName
								+ "失败:" + e.getMessage());
					}
				}
			}
			// Set once any file is deleted, even when none of them had recorded entries.
			reload = true;
		}
		if (changed.size() > 0) {
			for (File file : changed) {
				String fileName = null;
				try {
					fileName = file.getCanonicalPath();
					List<String> rescList=lastJarClassList.get(fileName);
					if(rescList!=null){
						for (int i = 0; i < rescList.size(); i++) {
							// Old entries are removed before the jar is read again, so names
							// dropped from the new version do not stay in the store.
							store.remove(rescList.get(i));
						}
					}
					
					rescList=new ArrayList<String>();
					if (fileName.endsWith(".jar")) {
						Map<String, byte[]> list = JarAnalyzer.getContentFromJarFile(fileName);
						if(list == null) {
							// Skips the put below, so the map keeps the previous list for this
							// path although its entries were just removed.
							continue;
						}
						Iterator<Map.Entry<String, byte[]>> it = list.entrySet()
								.iterator();
						Map.Entry<String, byte[]> entry = null;
						while (it.hasNext()) {
							entry = it.next();
							String resourceName = entry.getKey();
							rescList.add(resourceName);
							store.write(resourceName, entry.getValue());
						}
					}
					lastJarClassList.put(fileName, rescList);
				} catch (Exception e) {
					if (log.isErrorEnabled()){
						log.error("解析jar文件" + fileName
							+ "失败:" + e.getMessage());
					}
				}
			}
			reload = true;
		}
		return reload;
	}

}

/*
 * Keeps rule set files in step with the file system after each observation pass. Deleted files
 * that RuleSetType recognizes are removed from RuleReloader by their canonical path. Created and
 * changed ones are parsed again through reloadRuleSet, and the bytecode it returns is collected.
 * If anything was removed or loaded, the class loader is rebuilt once with the collected bytes.
 * Unrecognized files are skipped, and each failure is logged per file.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.RuleSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.jci.listeners.AbstractFilesystemAlterationListener;
import org.apache.commons.jci.monitor.FilesystemAlterationObserver;
import org.apache.commons.jci.utils.ConversionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReloadingRuleListener extends AbstractFilesystemAlterationListener {

	private final Log log = LogFactory.getLog(ReloadingRuleListener.class);
	private RuleReloader ruleReloader;
	
	public ReloadingRuleListener(RuleReloader ruleReloader){
		this.ruleReloader=ruleReloader;
	}
	
	public String getSourceFileExtension() {
		return ".java";
	}
	
	/**
	 * Returns a new empty map on every call.
	 */
	public Map<RuleSet,String> getReader(){
		return new HashMap<RuleSet,String>();
	}
    
	/**
	 * Takes the path relative to the observer root as a resource name, drops its extension and
	 * appends ".java", so "rules/a.xml" becomes "rules/a.java".
	 */
	public String getSourceNameFromFile(FilesystemAlterationObserver pObserver, File pFile) {
        String name =
                ConversionUtils.stripExtension(ConversionUtils.getResourceNameFromFileName(ConversionUtils.relative(pObserver.getRootDirectory(),pFile)))
                        + this.getSourceFileExtension();
        return name;
    }
	
	@Override
	public void onStop(FilesystemAlterationObserver pObserver) {

		// Set when any rule set is removed or loaded, and controls the single class loader rebuild
		// at the end.
		boolean reload=false;
		Collection<File> created = getCreatedFiles();
		Collection<File> changed = getChangedFiles();
		Collection<File> deleted = getDeletedFiles();
		Map<String,byte[]> classBytes = new HashMap<String,byte[]>();
		
		// Deletions are handled before loads, so a removed set is gone before created and changed
		// files are processed.
		if(!deleted.isEmpty()){
			for (File file : deleted) {
				RuleSet rs = null;
				try {
					RuleSetType ruleType = RuleSetType.of(file.getName());
					if (ruleType == null) {
						continue;
					}
					// The canonical path is the key that ties this removal to the path passed to
					// reloadRuleSet below.
					rs = ruleReloader.removeRuleSet(file.getCanonicalPath());
					if(rs != null) {
						reload = true;
					}
					
				} catch (IOException e) {
					log.error("移除规则集" + file + "失败："+e.getMessage());
				}
			}
		}
		
		if(!created.isEmpty()){
			for (File file : created) {
				RuleSetType ruleType = RuleSetType.of(file.getName());
				if (ruleType == null) {
					continue;
				}
				InputStream is = null;
		        
				try {
					if (log.isDebugEnabled()) {
			            log.debug("准备加载规则集文件" + file);
			        }
					is = new FileInputStream(file);
					// reload is set only if reloadRuleSet returns without throwing; a failing file
					// adds no bytes.
					classBytes.putAll(ruleReloader.reloadRuleSet(is,file.getCanonicalPath()));
					reload=true;
				}  catch (ShuffleException e) {
		            log.error("加载规则文件" + file + "失败:"+e.toString(),e);
		        } catch (Exception e) {
		            log.error("加载规则文件" + file + "失败", e);
		        } finally {
		            IOUtils.closeQuietly(is);
		            
		        }
			}
		}
		
		if(!changed.isEmpty()){
			for (File file : changed) {
				RuleSetType ruleType = RuleSetType.of(file.getName());
				if (ruleType == null) {
					continue;
				}
				InputStream is = null;
		        
				try {
					if (log.isDebugEnabled()) {
			            log.debug("准备加载规则集文件" + file);
			        }
		            
					is = new FileInputStream(file);
					classBytes.putAll(ruleReloader.reloadRuleSet(is,file.getCanonicalPath()));
					reload=true;
					
				} catch (ShuffleException e) {
		            log.error("加载规则文件" + file + "失败:"+e.toString(),e);
		        } catch (Exception e) {
		            log.error("重新加载规则文件" + file + "失败："+e);
		        } finally {
		            IOUtils.closeQuietly(is);
		            
		        }
			}
		}
		
		// The rebuild runs even with an empty map when a pass only removed rule sets.
		if(reload) {
			ruleReloader.reloadClassLoader(classBytes);
		}
		super.onStop(pObserver);
	}
}

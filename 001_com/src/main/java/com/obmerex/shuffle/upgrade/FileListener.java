/*
 * Reacts to file system changes reported by a commons-jci observer and reloads the matching part
 * of the rule engine configuration. On each onStop call it walks the created, changed and deleted
 * file lists in turn, skipping any name that does not end in .xml, .jar, .java, .class or
 * .properties. Each remaining file is routed first by its parent directory (functions/src or trans
 * under the observer root, or a directory ending in tables or sql), and then by file name, to the
 * loader that owns it. The RuleBase given at construction handles the global constant, transaction
 * definition and function files. A failure on one file is logged and does not stop processing of
 * the others.
 */
package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.db.sql.SqlManager;
import com.obmerex.shuffle.exception.handle.ErrorCodeManager;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.chamption.ChamptionManager;
import com.obmerex.shuffle.upgrade.decisionflow.DecisionFlowManager;
import com.obmerex.shuffle.upgrade.domain.DomainTableLoader;
import com.obmerex.shuffle.upgrade.function.load.FunctionThermal;

import java.io.File;
import java.util.Collection;

import org.apache.commons.jci.listeners.AbstractFilesystemAlterationListener;
import org.apache.commons.jci.monitor.FilesystemAlterationObserver;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileListener extends AbstractFilesystemAlterationListener {
	private static final Log log = LogFactory
			.getLog(FileListener.class);
	/**
	 * Rule base whose initVariable, initTrans and initFuncs are called when globalConst.xml,
	 * transDefine.xml or function.xml is created or changed.
	 */
	private RuleBase ruleBase = null;
	
	public FileListener(RuleBase rb){
		this.ruleBase = rb;
	}
		
	/**
     * Called after each check of the file system; reloads or reports the
     * created, changed and deleted configuration files.
     *
     * @param pObserver The file system observer
     */
    @Override
    public void onStop(FilesystemAlterationObserver pObserver) {
        super.onStop(pObserver);
        
        Collection<File> created = this.getCreatedFiles();
        Collection<File> changed = this.getChangedFiles();
        Collection<File> deleted = this.getDeletedFiles();
        
        // Each created file is handled inside its own try, so an exception from one loader does
        // not stop the rest of the loop.
        if(created.size()>0){
        	for(File file : created){
        		try{
        			File parentFile = file.getParentFile();
            		// The canonical path drives both the extension filter and the routing, so
            		// relative segments and links are resolved before any prefix or suffix test.
            		String fileName = file.getCanonicalPath();
            		// A .jar or .class file passes this filter but is acted on only if a branch
            		// below matches it; otherwise it is logged and ignored.
            		if(!fileName.endsWith(".xml") && !fileName.endsWith(".jar") && 
            				!fileName.endsWith(".java") && !fileName.endsWith(".class") && 
            				!fileName.endsWith(".properties")){
            			continue;
            		}
            		if(log.isInfoEnabled()){
	            		log.info("发现新文件["+ fileName+"]！");	
            		}
            		// Both separator styles are tried so the prefix test works with Windows and
            		// Unix paths. For example, with root /data/rules, a file in
            		// /data/rules/functions/src/pkg matches, because startsWith also accepts
            		// deeper subdirectories.
            		if(parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"\\functions\\src") || 
            				parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"/functions/src")){
            			
            			FunctionThermal.loadFile(fileName);            			
            		}else if(parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"\\trans") ||
            				parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"/trans")){
            			
            			DecisionFlowManager.getInstance().loadSingleFile(file);
            		}else if(parentFile.getCanonicalPath().endsWith("tables")){
            			DomainTableLoader.getInstance().parseTheFile(file);
            		}else if(parentFile.getCanonicalPath().endsWith("sql")){
            			SqlManager.getInstance().loadSqlConfig(file);
            		}else if(fileName.endsWith("globalConst.xml")){
            			if(log.isInfoEnabled()){
            				log.info("开始加载全局变量配置文件globalConst.xml");
            			}
            			// No path is passed for these three files; the RuleBase init methods shown
            			// here take no argument.
            			ruleBase.initVariable();
            			if(log.isInfoEnabled()){
            				log.info("全局变量配置文件globalConst.xml加载完成");
            			}
            		}else if(fileName.endsWith("transDefine.xml")){
            			if(log.isInfoEnabled()){
            				log.info("开始加载交易定义文件transDefine.xml");
            			}
            			ruleBase.initTrans();
            			if(log.isInfoEnabled()){
            				log.info("交易定义文件transDefine.xml加载完成");
            			}
            		}else if(fileName.endsWith("function.xml")){
            			if(log.isInfoEnabled()){
            				log.info("开始加载全局函数配置文件function.xml");
            			}
            			ruleBase.initFuncs();
            			if(log.isInfoEnabled()){
            				log.info("全局函数配置文件function.xml加载完成");
            			}    			
            		}else if(fileName.endsWith("strategy.xml")){
            			if(log.isInfoEnabled()){
            				log.info("开始加载冠军挑战者决策配置文件strategy.xml");
            			}
            			// The strategy and error code loaders receive the canonical path string,
            			// while the trans, tables and sql loaders receive the File object.
            			ChamptionManager.getInstance().loadFile(fileName);
            			if(log.isInfoEnabled()){
            				log.info("冠军挑战者决策配置文件strategy.xml加载完成");
            			}       			
            		}else if(fileName.endsWith("errorCode.properties")){
            			if(log.isInfoEnabled()){
            				log.info("开始加载错误码配置文件strategy.xml");
            			}
            			ErrorCodeManager.getInstance().load(fileName);
            			if(log.isInfoEnabled()){
            				log.info("错误码配置文件strategy.xml加载完成");
            			}        			
            		}
	            		
        		}catch(Exception e){
        			// Only the exception message is logged here, while the changed and deleted
        			// loops also log the stack trace.
        			log.error("处理文件"+file.getName()+"失败:"+e.getMessage());
        		}
        	}
        }
        
        // Changed files follow the same routing as created ones; only the log text differs, and
        // globalConst.xml and transDefine.xml get no start or finish log lines.
        if(changed.size()>0){
        	for(File file : changed){
        		try{
        			File parentFile = file.getParentFile();
            		String fileName = file.getCanonicalPath();
            		if(!fileName.endsWith(".xml") && !fileName.endsWith(".jar") && 
            				!fileName.endsWith(".java") && !fileName.endsWith(".class") && 
            				!fileName.endsWith(".properties")){
            			continue;
            		}
            		if(log.isInfoEnabled()){
            			log.info("发现被修改的文件["+ fileName+"]！");	
            		}
            		if(parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"\\functions\\src") || 
            				parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"/functions/src")){
            			FunctionThermal.loadFile(fileName);          			
            		}else if(parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"\\trans") ||
            				parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"/trans")){
            			DecisionFlowManager.getInstance().loadSingleFile(file);
            		}else if(parentFile.getCanonicalPath().endsWith("tables")){
            			DomainTableLoader.getInstance().parseTheFile(file);
            		}else if(parentFile.getCanonicalPath().endsWith("sql")){
            			SqlManager.getInstance().loadSqlConfig(file);
            		}else if(fileName.endsWith("globalConst.xml")){
            			ruleBase.initVariable();
            		}else if(fileName.endsWith("transDefine.xml")){
            			ruleBase.initTrans();
            		}else if(fileName.endsWith("function.xml")){
            			if(log.isInfoEnabled()){
            				log.info("开始重载全局函数配置文件function.xml");
            			}
            			ruleBase.initFuncs();
            			if(log.isInfoEnabled()){
            				log.info("全局函数配置文件function.xml重载完成");
            			}
            		}else if(fileName.endsWith("strategy.xml")){
            			if(log.isInfoEnabled()){
            				log.info("开始重载冠军挑战者决策配置文件strategy.xml");
            			}
            			ChamptionManager.getInstance().loadFile(fileName);
            			if(log.isInfoEnabled()){
            				log.info("冠军挑战者决策配置文件strategy.xml重载完成");
            			}        			
            		}else if(fileName.endsWith("errorCode.properties")){
            			if(log.isInfoEnabled()){
            				log.info("开始加载错误码配置文件strategy.xml");
            			}
            			ErrorCodeManager.getInstance().load(fileName);
            			if(log.isInfoEnabled()){
            				log.info("错误码配置文件strategy.xml加载完成");
            			}        			
            		}
        		}catch(Exception e){
        			log.error("处理文件"+file.getName()+"失败", e);
        		}
        	}
        }
        
        // A deleted file is unloaded only when it sits under functions/src or trans. A deletion in
        // a tables directory is only logged, the sql directory has no branch of its own, and the
        // five named configuration files only produce a warning; nothing is reloaded for any of
        // them.
        if(deleted.size()>0){
        	for(File file : deleted){
        		try{
        			File parentFile = file.getParentFile();
        			String fileName = file.getCanonicalPath();
        			if(!fileName.endsWith(".xml") && !fileName.endsWith(".jar") && 
            				!fileName.endsWith(".java") && !fileName.endsWith(".class") && 
            				!fileName.endsWith(".properties")){
            			continue;
            		}
            		if(log.isInfoEnabled()){
            			log.info("文件["+ fileName+"]被删除！");
            		}
            		if(parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"\\functions\\src") || 
            				parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"/functions/src")){
            			if(log.isInfoEnabled()){
                			log.info("全局函数源文件【"+ fileName+"】被删除！");
                		}
            			FunctionThermal.removeFile(fileName);           			
            		}else if(parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"\\trans") ||
            				parentFile.getCanonicalPath().startsWith(pObserver.getRootDirectory().getCanonicalPath()+"/trans")){
            			// Removal goes by canonical path string, while creation and change pass
            			// the File object to the same manager.
            			DecisionFlowManager.getInstance().removeFile(fileName);
            		}else if(parentFile.getCanonicalPath().endsWith("tables")){
            			if(log.isInfoEnabled()){
            				log.info("表模型文件"+fileName+"被删除");
            			}
            		}else if(fileName.endsWith("globalConst.xml")){
            			log.warn("globalConst.xml为shuffle的全局常量文件，只能修改，不能删除！");
            		}else if(fileName.endsWith("transDefine.xml")){
            			log.warn("transDefine.xml为shuffle的决策流配置文件，只能修改，不能删除！");
            		}else if(fileName.endsWith("function.xml")){
            			log.warn("function.xml为shuffle的全局函数配置文件，只能修改，不能删除！");
            		}else if(fileName.endsWith("strategy.xml")){
            			log.warn("strategy.xml为shuffle的冠军挑战者机制配置文件，只能修改，不能删除！");
            		}else if(fileName.endsWith("errorCode.properties")){
            			log.warn("errorCode.properties为错误码配置文件，只能修改，不能删除！");
            		}	        			
        		}catch(Exception e){
        			log.error("处理文件"+file.getName()+"失败", e);
        		}
        	}
        }
}  
}

/*
 * Turns changed and newly created .java, .class and .jar files seen in one observation pass into a
 * single map from class resource path to bytecode. It then hands that map once to
 * RuleReloader.reloadClassLoader. Sources are compiled by the reloader, class files are named
 * through ClassAnalyzer, and jars are unpacked by JarAnalyzer and also registered with
 * FunctionManager and ChamptionManager. Deleted files are ignored, and a file that fails is logged
 * and contributes nothing.
 */
package com.obmerex.shuffle.upgrade.rule;

import com.obmerex.shuffle.rule.chamption.ChamptionManager;
import com.obmerex.shuffle.upgrade.function.FunctionManager;
import com.obmerex.shuffle.upgrade.function.load.ClassAnalyzer;
import com.obmerex.shuffle.upgrade.function.load.JarAnalyzer;

import java.io.File;
import java.io.FileInputStream;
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

/**
 * 关于java函数热加载的监听器类
 */
public class ReloadingFunctionListener extends AbstractFilesystemAlterationListener {

	private final Log log = LogFactory.getLog(ReloadingFunctionListener.class);
    private final RuleReloader ruleReloader;

    public ReloadingFunctionListener(RuleReloader ruleReloader) {
        this.ruleReloader = ruleReloader;
    }

	@Override
    public void onStop(FilesystemAlterationObserver pObserver) {
    	// Both collections are read before super.onStop is called at the end.
    	Collection<File> created = getCreatedFiles();
    	Collection<File> changed = getChangedFiles();
		Map<String,byte[]> classBytes = new HashMap<String,byte[]>();//返回结果
		Map<String,byte[]> fileResult = null;
    	if(!changed.isEmpty()){
    		
			// Changed files are merged first and created files second, so with putAll a created
			// file overwrites a changed one that yields the same class key.
			for (File file : changed) {
				String suffix=getFileExtension(file.getName());//得到文件的后缀
				if("java".equals(suffix)){
					fileResult=dealJavaFile(file);	
				}else if("class".equals(suffix)){
					fileResult=dealClassFile(file);
				}else if("jar".equals(suffix)){
					//后台会直接加载到缓存中
					fileResult=dealJarFile(file);
				}else{
					// Files with any other extension yield null and are left out of the merge.
					fileResult=null;
				}
				//添加结果到返回结果中
				if(fileResult!=null&&!fileResult.isEmpty()){
					classBytes.putAll(fileResult);
				}
			}
		}
		if(!created.isEmpty()){
			for (File file : created) {
				String suffix=getFileExtension(file.getName());//得到文件的后缀
				if("java".equals(suffix)){
					fileResult=dealJavaFile(file);	
				}else if("class".equals(suffix)){
					fileResult=dealClassFile(file);
				}else if("jar".equals(suffix)){
					fileResult=dealJarFile(file);
				}else{
					fileResult=null;
				}
				//添加结果到返回结果中
				if(fileResult!=null&&!fileResult.isEmpty()){
					classBytes.putAll(fileResult);
				}
			}
		}
		//由于function源文件发生变化，会重新加载整个classloader
		if(!classBytes.isEmpty()){
			// Skipped when no file produced bytes, for example when every file failed or had an
			// unrelated extension.
			ruleReloader.reloadClassLoader(classBytes);
		}
        super.onStop(pObserver);
    }


	/**
	 * 处理待加载的java文件
	 * @param file
	 * @return
	 */
	private Map<String,byte[]> dealJavaFile(File file){
		Map<String,byte[]> classBytes=null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The source is decoded as UTF-8 before it is passed to the compiler.
            String code = IOUtils.toString(is, "UTF-8");
            classBytes = ruleReloader.compileJavaFile(code);
        } catch (Throwable e) {
            log.error("加载文件"+file+"中的java实现类失败 ",e);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return classBytes;
	}
	
	/**
	 * 处理待加载的class文件
	 * @param file
	 * @return
	 */
	private Map<String,byte[]> dealClassFile(File file){
		Map<String,byte[]> classBytes=null;
        InputStream is = null;
        try {
            // The name comes from the constant pool; a file that is not a valid class throws, so
            // the whole method returns null.
            String className=ClassAnalyzer.analyzeClass(file);
            is = new FileInputStream(file);
			byte[] bytes=IOUtils.toByteArray(is);
    		classBytes = new HashMap<String,byte[]>();
    		// The key is the class name in resource-path form, matching the keys produced for the
    		// other file types.
    		classBytes.put(ConversionUtils.convertClassToResourcePath(className), bytes);
        } catch (Throwable e) {
            log.error("加载文件"+file+"中的java实现类失败 ", e);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return classBytes;
	}
	
	/**
	 * 处理待加载的jar文件
	 * @param file
	 * @return
	 */
	private Map<String,byte[]> dealJarFile(File file){
		Map<String,byte[]> classBytes=null;
		try {
		    // If extraction throws, neither manager is loaded; if a manager throws after this, the
		    // extracted map is still returned.
		    classBytes = JarAnalyzer.getContentFromJarFile(file);
		    //加载到缓存中
			FunctionManager.getInstance().loadJarFunctions(file);
			ChamptionManager.getInstance().loadJars(file);
		} catch (Throwable e) {
		    log.error("加载文件"+file+"中的java实现类失败 ", e);
		}
	    return classBytes;
	}
	
	/**
	 * 得到文件的后缀名
	 * @param fileName
	 * @return
	 */
	private String getFileExtension(String fileName){
		// Takes the text after the last dot, so "Util.java" gives "java"; a name with no dot is
		// returned whole.
		String suffix= fileName.substring(fileName.lastIndexOf(".")+1);
		return suffix;
	}

}

/*
 * Opens a file on whatever Hadoop file system its path resolves to and returns the raw stream. It
 * returns null when no file system is found or when opening fails; an IOException is logged as a
 * warning rather than thrown.
 */
package com.obmerex.shuffle.util.hadoop;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Description Hadoop平台文件操作帮助类
 * 
 */
public class HadoopFileLoader {

    private static final Log log = LogFactory.getLog(HadoopFileLoader.class);
    
    public static InputStream getFileInputStream(String urlPath) throws HadoopException{
    	FSDataInputStream stream = null;
    	Path path =new Path(urlPath);
    	Configuration conf=new Configuration();
    	// The same path is also registered as a configuration resource before its file system is
    	// resolved.
    	conf.addResource(path);
	    FileSystem fileSystem;
	    try {
			fileSystem = path.getFileSystem(conf);
			if(fileSystem == null ){
	           	return stream;
	        }
	       	stream = fileSystem.open(path); 
		 } catch (IOException e) {
				log.warn("加载Hadoop平台配置文件 "+urlPath+"异常！", e);
		 }
    	return stream;
    }
    
}

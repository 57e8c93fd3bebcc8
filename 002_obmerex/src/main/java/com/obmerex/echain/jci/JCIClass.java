/*
 * Compiles one Java source held in a buffer into an in-memory class store using the Commons JCI
 * Eclipse compiler. The caller supplies the reader that holds sources, the store that receives
 * bytecode and the class loader used to resolve references. compile writes the source into the
 * reader under a path derived from the class name, compiles it, and logs compilation errors
 * instead of throwing them.
 */
package com.obmerex.echain.jci;

import org.apache.commons.jci.compilers.CompilationResult;
import org.apache.commons.jci.compilers.JavaCompiler;
import org.apache.commons.jci.compilers.JavaCompilerFactory;
import org.apache.commons.jci.readers.MemoryResourceReader;
import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JCIClass implements JCIIF {
	private static final Log LOG = LogFactory.getLog(JCIClass.class);
	private static JavaCompilerFactory javaCompilerFactory = new JavaCompilerFactory();
	
	public void compile(String classname,StringBuffer buffer,ResourceReader reader,
			ResourceStore store,ClassLoader classloader,Object uo) throws Exception {
		// Invalid arguments are only logged, so the caller gets no exception and no class is
		// produced.
		if(classname==null||classname.length()==0||buffer==null||buffer.length()==0||
				reader==null||store==null||classloader==null){
			LOG.error("【compile error】动态编译脚本过程异常，原因：无效的参数！");
			return;
		}
		// Turns the class name into the source path the compiler expects, e.g.
		// "com.obmerex.shuffle.Foo" becomes "com/obmerex/shuffle/Foo.java".
		classname=classname.replace(".", "/");
		classname+=".java";	
		// These casts require the in-memory JCI reader and store; any other implementation fails
		// with ClassCastException.
		MemoryResourceReader src=(MemoryResourceReader)reader;
		MemoryResourceStore dst=(MemoryResourceStore)store;
		byte[] sourceBytes=buffer.toString().getBytes();
		src.add(classname,sourceBytes);	
		LOG.info("加载java源文件信息到内存中完成:"+classname);
		String[] fileNames = new String[] { classname };
		JavaCompiler compiler = javaCompilerFactory.createCompiler("Eclipse");		
		final CompilationResult cr = compiler.compile(fileNames, src, dst, classloader);
		LOG.info("内存java类编译完成:"+classname);
		// Compilation errors do not stop this method, so a failed compile only shows up when the
		// class is loaded afterwards.
		for (int c = 0; c < cr.getErrors().length; c++) {
			LOG.error(cr.getErrors()[c].getMessage());
		}
	}	
}

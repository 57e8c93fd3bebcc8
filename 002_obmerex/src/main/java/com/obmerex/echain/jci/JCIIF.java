package com.obmerex.echain.jci;

import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.ResourceStore;

/**
 * JCI动态编译接口, 实现类由JCIFactory按类名创建
 */
public interface JCIIF {

	/**
	 * 编译内存中的java源代码, 生成的class写入store
	 */
	public void compile(String classname, StringBuffer buffer, ResourceReader reader,
			ResourceStore store, ClassLoader classloader, Object uo) throws Exception;
}

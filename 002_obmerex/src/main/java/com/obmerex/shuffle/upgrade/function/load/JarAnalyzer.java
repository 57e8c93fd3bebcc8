/*
 * Reads either all class files or a single named entry out of a jar. Each call opens its own
 * JarFile and closes it in a finally block, so no handle outlives the method.
 */
package com.obmerex.shuffle.upgrade.function.load;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;

/**
 * jar包分析, 读取jar包中的类文件与资源文件
 */
public class JarAnalyzer {

	/**
	 * 读取jar包中资源时的回调
	 */
	public interface Callback {
		/**
		 * The stream is closed right after call returns, so it must be read fully inside call.
		 */
		void call(InputStream is);
	}

	/**
	 * 读取jar包中所有的类文件
	 * 
	 * @param file jar文件
	 * @return 以资源路径(如a/b/C.class)为key的类文件内容
	 * @throws IOException
	 */
	public static Map<String, byte[]> getContentFromJarFile(File file) throws IOException {
		Map<String, byte[]> result = new HashMap<String, byte[]>();
		JarFile jar = new JarFile(file);
		try {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				// Directory entries and non-class resources are skipped; keys are entry names such
				// as a/b/C.class, and the HashMap keeps no jar order.
				if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
					InputStream is = jar.getInputStream(entry);
					try {
						result.put(entry.getName(), IOUtils.toByteArray(is));
					} finally {
						IOUtils.closeQuietly(is);
					}
				}
			}
		} finally {
			jar.close();
		}
		return result;
	}

	public static Map<String, byte[]> getContentFromJarFile(String fileName) throws IOException {
		return getContentFromJarFile(new File(fileName));
	}

	/**
	 * 读取jar包中指定路径的资源, 存在时交给回调处理
	 * 
	 * @param file jar文件
	 * @param path 资源路径
	 * @param callback 回调
	 * @throws IOException
	 */
	public static void getResourceFromJarFile(File file, String path, Callback callback) throws IOException {
		JarFile jar = new JarFile(file);
		try {
			JarEntry entry = jar.getJarEntry(path);
			// A missing entry is not an error: the callback simply never runs.
			if (entry != null) {
				InputStream is = jar.getInputStream(entry);
				try {
					callback.call(is);
				} finally {
					IOUtils.closeQuietly(is);
				}
			}
		} finally {
			jar.close();
		}
	}
}

/*
 * Reads one shuffle.properties file into a Properties snapshot when the singleton is created, and
 * answers every lookup from that snapshot. Nothing rereads the file later, so changes to it are
 * not seen by later lookups or by a PropertiesLoader reload.
 */
package com.obmerex.shuffle.common;

import com.obmerex.shuffle.util.FileResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalPropertiesSource implements PropertiesSource {

	private static final Logger logger = LoggerFactory.getLogger(LocalPropertiesSource.class);
	
	/**
	 * This initializer runs before the constructor body, so a missing or unreadable file leaves an
	 * empty set rather than null.
	 */
	private Properties properties = new Properties();

	/**
	 * This is declared after logger because static fields initialize in order and the constructor
	 * may log.
	 */
	private static LocalPropertiesSource instance = new LocalPropertiesSource();
	
	private LocalPropertiesSource() {
		readShufflePropertes();
	}
	
	public static LocalPropertiesSource getInstance(){
		return instance;
	}

	@Override
	public boolean containsKey(String key) {
		return properties.containsKey(key);
	}

	@Override
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	private void readShufflePropertes() {

		String propertyFile = System.getProperty("shuffle.configFile");
		Properties props = new Properties();
		InputStream is = null;
		try {
			try {
				// Without the shuffle.configFile system property, the loader opens
				// shuffle.properties in the working directory. With it set, the path is resolved
				// through FileResourceUtils.
				if (propertyFile == null) {					
					is = new FileInputStream("shuffle.properties");
				} else {
					// Any exception here, such as a missing file, switches to the classpath lookup
					// in the catch block, even when a file was configured explicitly.
					File file = FileResourceUtils.getFile(propertyFile);
					is = new FileInputStream(file);
				}
			} catch (Exception e) {
				is = getClass().getResourceAsStream("/shuffle.properties");
				if (null == is) {
					is = getClass().getClassLoader().getResourceAsStream("shuffle.properties");
				}
			}
			if (is != null) {
				try {
					props.load(is);
					this.properties = props;
				} catch (Exception e) {
					logger.info("加载shuffle.properties文件异常！", e);
				}
			} else {
				logger.info("未找到shuffle.properties文件，该文件应该位于bin目录（或classes目录）、或者shuffle.jar包中！");
				logger.info("规则引擎目前处于被动加载状态.");
			}
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

}

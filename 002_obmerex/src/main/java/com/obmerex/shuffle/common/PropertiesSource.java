/*
 * Key lookup contract shared by the local and composite property sources.
 */
package com.obmerex.shuffle.common;

public interface PropertiesSource {

	boolean containsKey(String key);
	
	String getProperty(String key);
	
}

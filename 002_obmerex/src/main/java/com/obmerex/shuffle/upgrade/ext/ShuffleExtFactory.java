/*
 * Creates extension objects by class name and calls doExecute on them. Each class is instantiated
 * once through its public no-argument constructor and then reused from the map for every later
 * call, so one instance serves all callers; a class that does not implement ShuffleExtIF fails the
 * cast with ClassCastException.
 */
package com.obmerex.shuffle.upgrade.ext;

import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShuffleExtFactory {

	private static ShuffleExtFactory _instance = new ShuffleExtFactory();

	private ShuffleExtFactory() {
	}

	private Map<String, ShuffleExtIF> classMap = new ConcurrentHashMap<String, ShuffleExtIF>();

	public static synchronized ShuffleExtFactory getInstance() {
		return _instance;
	}

	public Object invokeExt(String extClassName,
			Map<String, RulesParameter> paramMap,
			Map<Object, Object> resourceMap, Map<String, Object> valueMap)
			throws Exception {
		ShuffleExtIF ext = null;
		if (classMap.containsKey(extClassName)) {
			ext = classMap.get(extClassName);
		} else {
			ext = (ShuffleExtIF) Class.forName(extClassName).newInstance();
			classMap.put(extClassName, ext);
		}
		return ext.doExecute(paramMap, resourceMap, valueMap);
	}

}

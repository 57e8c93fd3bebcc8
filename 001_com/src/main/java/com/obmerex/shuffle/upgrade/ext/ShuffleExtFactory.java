/*
 * Keeps one shared factory that creates extension objects from class names. It caches one instance
 * per class name and runs each instance's doExecute with the caller's maps.
 */
package com.obmerex.shuffle.upgrade.ext;

import java.util.HashMap;
import java.util.Map;

public class ShuffleExtFactory {
	private static ShuffleExtFactory _instance = new ShuffleExtFactory();

	private ShuffleExtFactory() {
	}

	private Map classMap = new HashMap(); // 扩展实例的缓存，按类名存放

	/*
	 * 取得扩展处理的实例
	 */
	public static synchronized ShuffleExtFactory getInstance() {
		return _instance;
	}

	/*
	 * 构造实例并且调用 doExecute 这个方法
	 */
	public Object invokeExt(String extClassName, Map paramMap, Map resourceMap,
			Map valueMap) throws Exception {
		// 加载指定的类
		ShuffleExtIF _if = null;
		synchronized (this) {
			if (classMap == null)
				classMap = new HashMap();

			if (classMap.containsKey(extClassName)) {
				_if = (ShuffleExtIF) classMap.get(extClassName);
			} else {
				// The class needs a public no-argument constructor. If loading fails, the
				// exception propagates and nothing is cached.
				_if = (ShuffleExtIF) Class.forName(extClassName).newInstance();
				classMap.put(extClassName, _if);
			}
		}

		// Runs outside the lock, so concurrent callers share one cached instance.
		return _if.doExecute(paramMap, resourceMap, valueMap);
	}

}

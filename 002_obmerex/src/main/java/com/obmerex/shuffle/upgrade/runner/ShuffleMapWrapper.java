/*
 * Lets a caller-supplied map be used through the AbstractMap API without copying it; reads, writes
 * and removals are forwarded to it.
 */
package com.obmerex.shuffle.upgrade.runner;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * 参数值Map的包装, 作为OGNL表达式的根对象, 读写均直接作用于被包装的Map
 */
public class ShuffleMapWrapper extends AbstractMap<String, Object> {

	/**
	 * Held by reference: changes through the wrapper land in this map. size and iteration,
	 * inherited from AbstractMap, run over its entrySet.
	 */
	private final Map<String, Object> valueMap;

	public ShuffleMapWrapper(Map<String, Object> valueMap) {
		this.valueMap = valueMap;
	}

	@Override
	public Object get(Object key) {
		return valueMap.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return valueMap.containsKey(key);
	}

	@Override
	public Object put(String key, Object value) {
		return valueMap.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		return valueMap.remove(key);
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return valueMap.entrySet();
	}
}

// Stand-in for the host loan system's keyed data collection (one record: field name to value):
// only the members this project calls.
package com.obmerex.emp.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 键值数据集合，一条记录：字段名 -> 字段值
 */
public class KeyedCollection {

	// 按放入顺序保存的数据
	private Map<String, Object> dataMap = new LinkedHashMap<String, Object>();

	/**
	 * 放入数据，同名数据被覆盖
	 * 
	 * @param name 数据名
	 * @param value 数据值
	 */
	public void put(String name, Object value) {
		dataMap.put(name, value);
	}

	/**
	 * 取数据，不存在时返回null
	 * 
	 * @param name 数据名
	 * @return 数据值
	 */
	public Object get(String name) {
		return dataMap.get(name);
	}

	/**
	 * 取数据域的值
	 * 
	 * @param name 数据名
	 * @return 数据值
	 * @throws ObjectNotFoundException 集合中没有该数据
	 * @throws InvalidArgumentException 数据名为空，或该数据是集合而不是数据域
	 */
	public Object getDataValue(String name) throws ObjectNotFoundException, InvalidArgumentException {
		if (name == null || name.length() == 0) {
			throw new InvalidArgumentException("数据名不能为空！");
		}
		if (!dataMap.containsKey(name)) {
			throw new ObjectNotFoundException("数据【" + name + "】不存在！");
		}
		Object value = dataMap.get(name);
		if (value instanceof KeyedCollection || value instanceof IndexedCollection) {
			throw new InvalidArgumentException("数据【" + name + "】不是数据域！");
		}
		return value;
	}

	/**
	 * 数据个数
	 */
	public int size() {
		return dataMap.size();
	}
}

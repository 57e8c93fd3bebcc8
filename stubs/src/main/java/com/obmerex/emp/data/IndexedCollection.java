// Stand-in for the host loan system's indexed data collection (a list of records): only the members
// this project calls.
package com.obmerex.emp.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据集合，按下标存放多条记录（KeyedCollection）
 */
public class IndexedCollection {

	private List<Object> elementList = new ArrayList<Object>();

	/**
	 * 在末尾加入一条记录
	 * 
	 * @param element 记录
	 */
	public void addDataElement(Object element) {
		elementList.add(element);
	}

	/**
	 * 取第index条记录
	 * 
	 * @param index 下标，从0开始
	 * @return 记录
	 */
	public Object get(int index) {
		return elementList.get(index);
	}

	/**
	 * 记录条数
	 */
	public int size() {
		return elementList.size();
	}
}

/*
 * Growable String list matching IdArray: addArray appends another list with 1.5 times growth, and
 * layout removes duplicate names and trims the array to the used count.
 */
package com.obmerex.shuffle.formula;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 字符串类型的数组类
 * 
 */
public class NameArray {
	public String nameA[] = new String[0];
	public int used = 0;

	/**
	 * 数组相加方法，增加新数组的长度
	 * 
	 * @param next
	 *            数组
	 */
	public void addArray(NameArray next) {
		int iData = this.used + next.used;
		if (iData >= nameA.length) {
			int iIndex = (int) (iData * 1.5);
			String[] newNameA = new String[iIndex];
			System.arraycopy(nameA, 0, newNameA, 0, used);
			nameA = newNameA;
		}
		System.arraycopy(next.nameA, 0, nameA, used, next.used);
		used = iData;
	}

	/**
	 * 去掉相同的数据
	 */
	public void layout() {
		// Hashtable rejects null keys, so layout throws NullPointerException if any stored name is
		// null; removing duplicates also reorders the names.
		Hashtable temp = new Hashtable(1);
		for (int i = 0; i < used; i++) {
			temp.put(nameA[i], nameA[i]);
		}
		if (temp.size() != used) {
			int i = 0;
			Enumeration e = temp.elements();
			while (e.hasMoreElements()) {
				nameA[i] = (String) e.nextElement();
				++i;
			}
			used = i;
		}
		String[] newNameA = new String[used];
		System.arraycopy(nameA, 0, newNameA, 0, used);
		nameA = newNameA;
	}

	/**
	 * 初始化数组
	 */
	public void reset() {
		nameA = new String[0];
		used = 0;
	}
}

/*
 * Growable int list with a public backing array and fill count, where only the first used slots
 * are meaningful; layout drops duplicates and trims idA to exactly used.
 */
package com.obmerex.shuffle.formula;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 数字类型的数组类
 * 
 */
public class IdArray {
	public int idA[] = new int[0];
	public int used = 0;

	/**
	 * 数组相加方法，增加新数组的长度
	 * 
	 * @param next
	 *            数组
	 */
	public void addArray(IdArray next) {
		int iData = this.used + next.used;
		// Grows to 1.5 times the combined count: used 4 plus next.used 3 gives 7, so a 6-slot
		// array becomes 10 slots.
		if (iData >= idA.length) {
			int iIndex = (int) (iData * 1.5);
			int[] newIda = new int[iIndex];
			System.arraycopy(idA, 0, newIda, 0, used);
			idA = newIda;
		}
		System.arraycopy(next.idA, 0, idA, used, next.used);
		used = iData;
	}

	/**
	 * 添加单个数据，空间不足时增加数组的长度
	 * 
	 * @param item
	 *            数据
	 */
	public void addItem(int item) {
		if (used == idA.length) {
			// Capacity goes 0, 6, 9, 13 as items are added.
			int newLength = (used < 2) ? 6 : (int) (used * 1.5);
			int[] newIda = new int[newLength];
			System.arraycopy(idA, 0, newIda, 0, idA.length);
			idA = newIda;
		}
		idA[used++] = item;
	}

	/**
	 * 去掉相同的数据
	 */
	public void layout() {
		Hashtable temp = new Hashtable(1);
		for (int i = 0; i < used; i++) {
			temp.put(new Integer(idA[i]), new Integer(idA[i]));
		}
		// With duplicates, entries are rewritten in Hashtable enumeration order, so the original
		// order is lost.
		if (temp.size() != used) {
			int i = 0;
			Enumeration e = temp.elements();
			while (e.hasMoreElements()) {
				idA[i] = ((Integer) e.nextElement()).intValue();
				++i;
			}
			used = i;
		}
		int[] newIda = new int[used];
		System.arraycopy(idA, 0, newIda, 0, used);
		idA = newIda;
	}

	/**
	 * 初始化数组
	 */
	public void reset() {
		idA = new int[0];
		used = 0;
	}
}

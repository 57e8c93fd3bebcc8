package com.obmerex.shuffle;

import java.io.Serializable;

/**
 * 对象的维护句柄,用于标识对象在工作内存中的位置
 */
public class FactHandle implements Serializable
{

	/**
	 * Handles compare by identity because no equals or hashCode is defined, so a lookup only
	 * succeeds with the exact instance returned by assertObject.
	 */
	private static final long serialVersionUID = -8617897155015746052L;
	private int id;//句柄标识码

	/**
	 * 对象句柄的构造函数
	 * 
	 * @param id
	 *            对象序号标识码
	 */
	FactHandle(int id)
	{
		this.id = id;
	}

	/**
	 * 获取句柄码
	 * 
	 * @return 句柄标识码（int型）
	 */
	public int getId()
	{
		return id;
	}
}

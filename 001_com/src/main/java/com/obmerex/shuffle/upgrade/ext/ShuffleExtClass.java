package com.obmerex.shuffle.upgrade.ext;

import com.obmerex.shuffle.exception.ShuffleException;

import java.util.Map;

/**
 * Title: 扩展父类
 */
public class ShuffleExtClass implements ShuffleExtIF {

	/**
	 * 方法执行入口.
	 * @param paramMap 参数图 
	 * @param resourceMap 资源图
	 * @param valueMap 值图
	 * @return Object
	 * @throws ShuffleException
	 */
	@Override
	public Object doExecute(Map paramMap, Map resourceMap, Map valueMap)
			throws ShuffleException {
		// The default does nothing and returns null; extensions override doExecute.
		return null;
	}
}

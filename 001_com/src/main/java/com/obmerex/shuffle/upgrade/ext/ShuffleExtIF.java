/*
 * The factory calls doExecute and returns its result unchanged.
 */
package com.obmerex.shuffle.upgrade.ext;

import java.util.Map;

/*
 * 扩展点的接口
 */
public interface ShuffleExtIF {

	public Object doExecute(Map paramMap, Map resourceMap, Map valueMap)
			throws Exception;

}

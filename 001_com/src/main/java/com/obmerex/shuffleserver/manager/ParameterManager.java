package com.obmerex.shuffleserver.manager;

import java.util.Map;

/**
 * 规则集导入参数接口，实现类由ParameterManagerFactory创建
 */
public interface ParameterManager {

	/**
	 * 返回一个规则集的导入参数，键为in/out/tmp，值为参数列表
	 */
	public Map getRuleSetParam(String ruleSetName);
}

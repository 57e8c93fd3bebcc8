package com.obmerex.shuffleserver.manager;

import javax.xml.transform.Source;

/**
 * 规则集发布接口，实现类由ShuffleServlet的publishManagerClass参数指定
 */
public interface PublishManagerImpl {

	/**
	 * 将规则集XML发布到目标服务器的应用分类目录下
	 * 
	 * @param source
	 *            规则集XML
	 * @param forder
	 *            应用分类目录
	 * @param ruleSetName
	 *            规则集文件名
	 */
	public boolean publish2TargetServer(Source source, String forder,
			String ruleSetName) throws Exception;
}

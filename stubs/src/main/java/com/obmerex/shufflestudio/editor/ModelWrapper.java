/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 规则集中的一条规则，保存该规则节点（rule、rule-table、rule-sheet等）的XML文本。
 */
package com.obmerex.shufflestudio.editor;

import java.io.Serializable;

public class ModelWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 规则ID */
	public String id;

	/** 规则节点的XML文本 */
	protected String source;

	public ModelWrapper(String id, String source) {
		this.id = id;
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}

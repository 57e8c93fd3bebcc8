/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 规则集的参数，分输入、输出、临时三类，每个参数为含name、alias、type的Map。
 */
package com.obmerex.shufflestudio.editor.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParametersWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	public List inputPS = new ArrayList();

	public List outputPS = new ArrayList();

	public List tempPS = new ArrayList();

	/**
	 * 全部参数，依次为输入、输出、临时参数
	 */
	public List getParameters() {
		List list = new ArrayList();
		list.addAll(inputPS);
		list.addAll(outputPS);
		list.addAll(tempPS);
		return list;
	}
}

/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 全局函数清单，由function.xml的function节点生成，供编辑器列出可调用的函数。
 */
package com.obmerex.shufflestudio.editor.function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FunctionsWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 每个函数为含name、implClass、dsName、refStr的Map */
	public List functions = new ArrayList();

	/**
	 * 由function.xml的根节点生成函数清单
	 */
	public static FunctionsWrapper translate2Wrapper(Element root) {
		FunctionsWrapper wrapper = new FunctionsWrapper();
		NodeList nodeList = root.getElementsByTagName("function");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element eFunc = (Element) nodeList.item(i);
			Map hm = new HashMap();
			hm.put("name", eFunc.getAttribute("name"));
			hm.put("implClass", eFunc.getAttribute("implClass"));
			hm.put("dsName", eFunc.getAttribute("dsName"));
			NodeList refStrList = eFunc.getElementsByTagName("refStr");
			if (refStrList.getLength() > 0)
				hm.put("refStr", refStrList.item(0).getTextContent());
			wrapper.functions.add(hm);
		}
		return wrapper;
	}
}

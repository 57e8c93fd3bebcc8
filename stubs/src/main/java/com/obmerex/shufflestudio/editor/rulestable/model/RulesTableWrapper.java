/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 决策表（评分表）规则，即rule-table节点；getListUO按表格行列出各指标项的取值条件和得分。
 */
package com.obmerex.shufflestudio.editor.rulestable.model;

import com.obmerex.shufflestudio.editor.ModelWrapper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RulesTableWrapper extends ModelWrapper {

	private static final long serialVersionUID = 1L;

	public RulesTableWrapper(String id, String source) {
		super(id, source);
	}

	/**
	 * 决策表的每个tabitem的每个formula为一行，键为id、name、weight、type、formula、score
	 */
	public List getListUO() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Element root = dbf.newDocumentBuilder()
				.parse(new InputSource(new StringReader(source))).getDocumentElement();
		List list = new ArrayList();
		NodeList items = root.getElementsByTagName("tabitem");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			NodeList formulas = item.getElementsByTagName("formula");
			for (int j = 0; j < formulas.getLength(); j++) {
				Element formula = (Element) formulas.item(j);
				Map hm = new HashMap();
				hm.put("id", item.getAttribute("name"));
				hm.put("name", item.getAttribute("name"));
				hm.put("weight", item.getAttribute("weight"));
				hm.put("type", item.getAttribute("type"));
				hm.put("formula", formula.getAttribute("key"));
				hm.put("score", formula.getAttribute("value"));
				list.add(hm);
			}
		}
		return list;
	}
}

/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 编辑中的规则集，保存给定的规则集XML文本（引擎装载的.rule格式：根节点带id、name等属性，
 * 下含parameters、ruleConstant以及rule、rule-table、rule-sheet等规则节点）。
 * 发布时以本对象的id、name、version等属性覆盖根节点属性后输出该XML。
 */
package com.obmerex.shufflestudio.editor;

import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RuleSetWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String name;

	public String desc;

	public String levels;

	public String type;

	public String appsign;

	public String version;

	/** 发布时触发的扩展类，实现PublishExtIF */
	public String publishExtClass;

	/** 规则集XML文本，为空时表示尚无参数和规则的新规则集 */
	private String source;

	/**
	 * 新建一个空规则集
	 */
	public static RuleSetWrapper createRuleSet(String id, String name) {
		RuleSetWrapper wrapper = new RuleSetWrapper();
		wrapper.id = id;
		wrapper.name = name;
		return wrapper;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * 取得规则集中指定ID的规则，决策表（rule-table）返回RulesTableWrapper，找不到时返回null
	 */
	public ModelWrapper getRule(String ruleId) {
		if (source == null)
			return null;
		try {
			NodeList children = parse(source).getDocumentElement().getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (!(node instanceof Element))
					continue;
				Element element = (Element) node;
				if (!element.hasAttribute("id") || !element.getAttribute("id").equals(ruleId))
					continue;
				if ("parameters".equals(element.getNodeName())
						|| "ruleConstant".equals(element.getNodeName()))
					continue;
				String xml = toXml(element);
				if ("rule-table".equals(element.getNodeName()))
					return new RulesTableWrapper(ruleId, xml);
				return new ModelWrapper(ruleId, xml);
			}
		} catch (Exception e) {
			throw new IllegalStateException("规则集[" + id + "]的XML无法解析", e);
		}
		return null;
	}

	/**
	 * 规则集的输入、输出、临时参数
	 */
	public ParametersWrapper getParamWrapper() {
		ParametersWrapper paramWrapper = new ParametersWrapper();
		if (source == null)
			return paramWrapper;
		try {
			NodeList nl = parse(source).getDocumentElement().getElementsByTagName("parameters");
			if (nl.getLength() == 0)
				return paramWrapper;
			NodeList params = nl.item(0).getChildNodes();
			for (int i = 0; i < params.getLength(); i++) {
				if (!(params.item(i) instanceof Element))
					continue;
				Element param = (Element) params.item(i);
				Map hm = new HashMap();
				hm.put("name", param.getAttribute("name"));
				hm.put("alias", param.getAttribute("alias"));
				hm.put("type", param.getAttribute("type"));
				if ("input".equals(param.getNodeName()))
					paramWrapper.inputPS.add(hm);
				else if ("output".equals(param.getNodeName()))
					paramWrapper.outputPS.add(hm);
				else if ("temp".equals(param.getNodeName()))
					paramWrapper.tempPS.add(hm);
			}
		} catch (Exception e) {
			throw new IllegalStateException("规则集[" + id + "]的XML无法解析", e);
		}
		return paramWrapper;
	}

	/**
	 * 发布用的规则集XML，根节点属性取本对象的id、name、desc、levels、type、appsign、version
	 */
	public Source publishSource() throws Exception {
		Document doc;
		if (source == null) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("ruleset");
			root.appendChild(doc.createElement("parameters"));
			root.appendChild(doc.createElement("ruleConstant"));
			doc.appendChild(root);
		} else {
			doc = parse(source);
		}
		Element root = doc.getDocumentElement();
		setAttribute(root, "id", id);
		setAttribute(root, "name", name);
		setAttribute(root, "desc", desc);
		setAttribute(root, "levels", levels);
		setAttribute(root, "type", type);
		setAttribute(root, "appsign", appsign);
		setAttribute(root, "version", version);
		return new DOMSource(doc);
	}

	private static void setAttribute(Element element, String name, String value) {
		if (value != null)
			element.setAttribute(name, value);
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static String toXml(Element element) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(element), new StreamResult(writer));
		return writer.toString();
	}
}

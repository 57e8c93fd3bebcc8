/*
 * Reads and writes XML files through DOM, and turns two XML layouts into maps. readXmlFile parses
 * a file with external entity and DTD loading switched off, and returns null when the file is
 * absent. parseTrans2Map and parseConstant2Map build on readXmlFile and leave their maps untouched
 * when it returns null. saveXmlFile replaces the target file with an indented serialisation of an
 * element, in the charset from PropertiesLoader, and returns the file's modification time. Parse
 * and write failures are printed and then wrapped in ShuffleException with code SF0001 or SF0002.
 */
package com.obmerex.shuffle.util;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.trans.TransConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ShuffleTools {

	/**
	 * A path that does not exist gives null rather than an exception, so callers must check the
	 * result.
	 */
	public static Document readXmlFile(String filePath) throws ShuffleException {
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A parser that does not recognise one of these features throws
			// ParserConfigurationException, and that is reported as a load failure.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			File file = new File(filePath);
			if (file.exists()) {
				doc = db.parse(file);
			}
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ShuffleException(ErrorCode.SF0001, "加载文件【" + filePath + "】时异常！", e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ShuffleException(ErrorCode.SF0001, "加载文件【" + filePath + "】时异常！", e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ShuffleException(ErrorCode.SF0001, "加载文件【" + filePath + "】时异常！", e);
		}
		return doc;
	}

	/**
	 * Returns null if an existing file cannot be deleted or a new one cannot be created. Otherwise
	 * it returns the file's last-modified time in milliseconds.
	 */
	public static Long saveXmlFile(Element root, String filePath) throws ShuffleException {

		Source inputSource = new DOMSource(root);

		File file = new File(filePath);
		// 当转换成XML格式保存时文件位置
		if (file.exists()) {
			if (!file.delete()) {
				return null;
			}
		}
		try {
			// The boolean result is ignored, because the FileOutputStream opened below creates or
			// truncates the file anyway.
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transfer = null;
		StreamResult streamResult = null;
		BufferedWriter writer = null;
		try {
			// The writer and the ENCODING output property both take the same charset, so the XML
			// declaration matches the bytes written.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), 
					PropertiesLoader.getInstance().getCharset()));
			streamResult = new StreamResult(writer);
			transfer = factory.newTransformer();
			transfer.setOutputProperty(OutputKeys.INDENT, "yes");
			transfer.setOutputProperty(OutputKeys.ENCODING, PropertiesLoader.getInstance().getCharset());
			transfer.transform(inputSource, streamResult);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ShuffleException(ErrorCode.SF0002, "保存文件【" + filePath + "】时异常！", e);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			throw new ShuffleException(ErrorCode.SF0002, "保存文件【" + filePath + "】时异常！", e);
		} catch (TransformerException e) {
			e.printStackTrace();
			throw new ShuffleException(ErrorCode.SF0002, "保存文件【" + filePath + "】时异常！", e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ShuffleException(ErrorCode.SF0002, "保存文件【" + filePath + "】时异常！", e);
		}finally{
			if(null != writer){
				try {
					// Closing flushes the buffer. A failure here is only printed, so a timestamp
					// is still returned.
					writer.close();
					writer = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return file.lastModified();
	}
	
	/**
	 * Each trans element anywhere under the root becomes a TransConfig keyed by its id attribute.
	 * A repeated id replaces the earlier entry, and a missing attribute reads as an empty string.
	 */
	public static void parseTrans2Map(String fileName, Map<String, TransConfig> transMap) throws ShuffleException{
		Document doc = readXmlFile(fileName);
		if(null == doc){
			return;
		}
		Element root = doc.getDocumentElement();
		NodeList nodeList = root.getElementsByTagName("trans");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element e = (Element) nodeList.item(i);
			String id = e.getAttribute("id");
			String name = e.getAttribute("name");
			String desc = e.getAttribute("desc");
			String ext = e.getAttribute("ext");
			String sysId = e.getAttribute("sysid");

			TransConfig trans = new TransConfig();
			trans.setId(id);
			trans.setName(name);
			trans.setDesc(desc);
			trans.setExt(ext);
			trans.setSysid(sysId);

			// This search covers all descendants, so it picks up rule elements nested at any depth
			// inside this trans, in document order.
			NodeList rules = e.getElementsByTagName("rule");
			int length1 = rules.getLength();
			for (int j = 0; j < length1; j++) {
				Element rNode = (Element) rules.item(j);

				String rSetId = rNode.getAttribute("rulesetid");
				String ruleId = rNode.getAttribute("ruleid");

				trans.addRule(rSetId, ruleId);
			}
			transMap.put(id,trans);
		}

	}
	
	/**
	 * Both maps are keyed by the constant's name, one holding its value and the other its type. A
	 * repeated name overwrites both entries.
	 */
	public static void parseConstant2Map(String fileName, Map<String, String> variableMap, Map<String, String> variableMapType) throws ShuffleException{
		Document doc = readXmlFile(fileName);
		if(null != doc){
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getElementsByTagName("constant");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element e = (Element) nodeList.item(i);
				variableMap.put(e.getAttribute("name"), e.getAttribute("value"));
				variableMapType.put(e.getAttribute("name"), e.getAttribute("type"));
			}
		}
	}

}

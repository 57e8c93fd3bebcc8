/*
 * Loads and saves XML files through the JDK DOM and transformer APIs, and turns two XML layouts
 * into caller-supplied maps. Both parse methods go through readXmlFile. When it yields null for a
 * missing file, they return without touching the maps. Otherwise they walk the matching elements
 * by tag name. saveXmlFile writes a DOM element back out in the charset from PropertiesLoader and
 * reports the file's new modification time. Parse and write failures are printed and rethrown as
 * ShuffleException, with code SF0001 for reading and SF0002 for saving.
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
	 * 读取XML文件
	 * @param filePath XML文件地址
	 * @return Document对象或者null
	 * @throws ShuffleException
	 */
	public static Document readXmlFile( String filePath ) throws ShuffleException {
		
		// A fresh factory is made on each call, so the feature settings below apply only to this
		// parse.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document doc = null;
		try {
			// 禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is specific to the Apache Xerces parser; if the factory does not
			// support it, setFeature throws ParserConfigurationException, which ends up as SF0001.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			File file = new File( filePath );

			// A missing path is not an error: parsing is skipped and null is returned, which both
			// parse methods treat as nothing to load.
			if( file.exists() ){
				doc = db.parse( file );
			}
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ShuffleException("SF0001","加载文件【"+filePath+"】时异常！",e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ShuffleException("SF0001","加载文件【"+filePath+"】时异常！",e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ShuffleException("SF0001","加载文件【"+filePath+"】时异常！",e);
		}
		
		return doc;
	}

	/**
	 * 保存xml文件
	 * @param root  根节点
	 * @param filePath  文件地址
	 * @return 最后修改时间或者null
	 * @throws ShuffleException
	 */
	public static Long saveXmlFile( Element root, String filePath ) throws ShuffleException{
		Source inputSource = new DOMSource( root );
		File file = new File( filePath  );

		// An existing file is deleted first; if the delete fails, the method returns null instead
		// of throwing.
		if ( file.exists() ) {
			if ( !file.delete() )
				return null;
		}
		try {
			// A creation failure also returns null, so callers must check for null as well as
			// catch ShuffleException.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		TransformerFactory  factory = TransformerFactory.newInstance();
		Transformer transfer = null;
		StreamResult streamResult = null;
		BufferedWriter writer = null ;
		try {
			// Opening by path truncates the empty file just created; an unsupported charset name
			// surfaces as UnsupportedEncodingException and becomes SF0002.
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filePath), PropertiesLoader.getInstance().getCharset()));
			streamResult = new StreamResult( writer );
			transfer = factory.newTransformer( );
			// Only the subtree of the element passed in is serialized, indented for readability.
			transfer.setOutputProperty(OutputKeys.INDENT, "yes");
			
			// This only sets the declared encoding, which matches the charset from
			// PropertiesLoader used by the writer above.
			transfer.setOutputProperty(OutputKeys.ENCODING, String.valueOf(PropertiesLoader.getInstance().getCharset()));
			transfer.transform(inputSource, streamResult);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ShuffleException("SF0002","保存文件【"+filePath+"】时异常！",e);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			throw new ShuffleException("SF0002","保存文件【"+filePath+"】时异常！",e);
		} catch (TransformerException e) {
			e.printStackTrace();
			throw new ShuffleException("SF0002","保存文件【"+filePath+"】时异常！",e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ShuffleException("SF0002","保存文件【"+filePath+"】时异常！",e);
		} finally{
			// Closing flushes the buffered writer; a close failure is only printed, and the method
			// still goes on to return the timestamp.
			if( writer != null ) {
				try {
					writer.close();
					writer = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Read after the writer is closed, so the modification time in milliseconds reflects the
		// finished write.
		return file.lastModified();
	}

	/**
	 * Adds one TransConfig per trans element to transMap, keyed by its id attribute; the map is
	 * added to, never cleared.
	 */
	public static void parseTrans2Map(String nFileName,
			Map<String, TransConfig> transMap) throws ShuffleException {
		Document doc = readXmlFile( nFileName  );
		
		if ( doc == null ) {
			
			return;
		}
		Element root = doc.getDocumentElement( );
		
		// getElementsByTagName matches trans elements at any depth below the root, not only direct
		// children.
		NodeList nodeList = root.getElementsByTagName("trans");
		for(int i = 0;i<nodeList.getLength();i++){
			Element e = (Element)nodeList.item(i);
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
			// Each rule element under this trans adds a rule-set id and rule id pair, in document
			// order.
			NodeList rules = e.getElementsByTagName("rule");
			int length = rules.getLength();
			for ( int j = 0;j<length;j++) {
				Element rNode = (Element)rules.item(j);
				trans.addRule(rNode.getAttribute("rulesetid"), rNode.getAttribute("ruleid"));
			}
			// A later trans with the same id replaces the earlier entry.
			transMap.put(id, trans);
		}
	}
	/**
	 * 解析常量，保存到Map中
	 * @param n_xmlFile    xml文件
	 * @param variableMap   存储的名字-值
	 * @param variableMapType   存储的变量名字-变量类型
	 * @throws ShuffleException
	 */
	public static void parseConstant2Map(String n_xmlFile, Map<String, String> variableMap, Map<String, String> variableMapType) throws ShuffleException {
		
		Document doc = readXmlFile( n_xmlFile  );
		
		if ( doc == null ) {
			
			return;
		}
		Element root = doc.getDocumentElement( );
		
		NodeList nodeList = root.getElementsByTagName("constant");
		for(int i = 0;i<nodeList.getLength();i++){
			Element e = (Element)nodeList.item(i);
			// Both maps are keyed by the name attribute, so a repeated name overwrites value and
			// type together; two constants named X leave the last one's value and type.
			variableMap.put(e.getAttribute("name"), e.getAttribute("value"));
			variableMapType.put(e.getAttribute("name"), e.getAttribute("type"));
		}
		
	}
}

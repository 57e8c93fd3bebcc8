/*
 * Loads table-model definitions from XML files into one process-wide registry keyed by database
 * table name. Callers take the eagerly created singleton, call parseTheFile once per mapping file,
 * then look models up with findTableModelByTableDbNm. Each TableModel element becomes a TableModel
 * holding one Field per nested Field element, and the concurrent map lets lookups run while files
 * are still loading.
 */
package com.obmerex.shuffle.upgrade.domain;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.util.ShuffleTools;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DomainTableLoader {

	private final static Log log = LogFactory.getLog(DomainTableLoader.class);

	private static DomainTableLoader instance = new DomainTableLoader();
	
	
	private Map<String,TableModel> domainMap = new ConcurrentHashMap<String,TableModel>();

	private DomainTableLoader() {

	}

	public static synchronized DomainTableLoader getInstance() {
		return DomainTableLoader.instance;
	}

	public void parseTheFile(File file) throws ShuffleException {
		Document doc;
		try {
			// getCanonicalPath can throw IOException, which is rewrapped below as ShuffleException
			// SF0003. A null document ends parsing with no error and no log line.
			doc = ShuffleTools.readXmlFile(file.getCanonicalPath());
			if (doc == null) {
				return;
			}
			
			NodeList tableList = doc.getElementsByTagName("TableModel");
			if(tableList!=null)
			{
				for(int i=0;i<tableList.getLength();i++)
				{
					Element tableNode = (Element)tableList.item(i);
					TableModel model = new TableModel();
					model.setId(tableNode.getAttribute("id"));
					model.setCnname(tableNode.getAttribute("cnname"));
					model.setDbTableName(tableNode.getAttribute("dbTableName"));
					
					// getElementsByTagName searches all descendants, so Field elements nested at
					// any depth under this table are collected, in document order.
					NodeList fieldList = tableNode.getElementsByTagName("Field");
					for(int j=0;j<fieldList.getLength();j++)
					{
						Element fieldNode = (Element)fieldList.item(j);
						Field field = new Field();
						field.setId(fieldNode.getAttribute("id"));
						field.setIsEncrypted(fieldNode.getAttribute("isEncrypted")==null ? "" : fieldNode.getAttribute("isEncrypted"));
						field.setIsPK(fieldNode.getAttribute("isPK")==null ? "" : fieldNode.getAttribute("isPK"));
						field.setJdbcType(fieldNode.getAttribute("JDBCType")==null ? "" : fieldNode.getAttribute("JDBCType"));
						field.setLength(fieldNode.getAttribute("length")==null ? "" : fieldNode.getAttribute("length"));
						field.setCanBeNull(fieldNode.getAttribute("canBeNull")==null ? "" : fieldNode.getAttribute("canBeNull"));
						field.setCnName(fieldNode.getAttribute("cnname")==null ? "" : fieldNode.getAttribute("cnname"));
						field.setColumnName(fieldNode.getAttribute("columnName")==null ? "" : fieldNode.getAttribute("columnName"));
						field.setDictName(fieldNode.getAttribute("dictname")==null ? "" : fieldNode.getAttribute("dictname"));
						model.addField(field);
					}
					// Upper-casing the key is what makes lookups case-insensitive, e.g.
					// dbTableName 't_a' is stored as 'T_A'. A later table with the same
					// upper-cased name replaces the earlier model.
					this.domainMap.put(model.getDbTableName().toUpperCase(), model);
					// This sits inside the table loop, so the file-loaded message is written once
					// per table model in the file.
					if (DomainTableLoader.log.isInfoEnabled()) {
						DomainTableLoader.log.info("表模型映射文件["
								+ file.getCanonicalPath() + "]加载完毕！");
					}
				}
			}
		} catch (IOException e) {
	        throw new ShuffleException("SF0003", "加载表模型文件异常！", e);
		} catch (ShuffleException e1) {
			throw e1;
		}
	}
	
	public TableModel findTableModelByTableDbNm(String tableNm){
		// Returns null when no model of that name was loaded. A null argument throws
		// NullPointerException from toUpperCase.
		return this.domainMap.get(tableNm.toUpperCase());
	}
}

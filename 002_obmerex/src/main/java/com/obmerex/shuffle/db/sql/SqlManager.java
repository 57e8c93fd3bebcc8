/*
 * Loads SQL statements from XML files and serves them by id through one shared instance. Each
 * loaded file becomes a map from the id attribute to the text of its SQL elements, stored under
 * the file's absolute path. Reloading a file therefore replaces its entries, and deleteFile drops
 * them. getSql searches the maps of all loaded files for an id.
 */
package com.obmerex.shuffle.db.sql;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SqlManager
{
	private static final Log log = LogFactory.getLog(SqlManager.class);

	/**
	 * Created by the first loadSqlConfig call and reused by later ones.
	 */
	private DocumentBuilder db = null;

	/**
	 * The outer key is a loaded file's absolute path; the inner map goes from id to SQL text for
	 * that file.
	 */
	private final Map<String, ConcurrentHashMap<String, String>> sqlConfigMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();

	private static SqlManager instance = new SqlManager();

	private SqlManager()
	{
	}

	public static SqlManager getInstance()
	{
		return instance;
	}

	/**
	 * 根据已配置的id获取指定的SQL
	 * 
	 * @param id
	 * @return
	 */
	public String getSql(String id)
	{
		// Files are searched in the outer map's iteration order, which ConcurrentHashMap does not
		// tie to load order. If two files define the same id, either text may be returned; null
		// means no loaded file has it.
		Iterator<ConcurrentHashMap<String, String>> it = sqlConfigMap.values().iterator();
		while (it.hasNext())
		{
			ConcurrentHashMap<String, String> sqlMap = it.next();
			if (sqlMap.containsKey(id))
			{
				return sqlMap.get(id);
			}
		}
		return null;
	}

	/**
	 * 加载指定的SQL配置文件
	 * 
	 * @param fileName
	 */
	public void loadSqlConfig(String fileName)
	{
		File file = new File(fileName);
		loadSqlConfig(file);
	}

	/**
	 * 移除指定配置文件已加载的SQL
	 * 
	 * @param file
	 */
	public void deleteFile(File file)
	{
		try
		{
			// The key is the absolute path because loadSqlConfig stores under that key, so a
			// relative File naming the same file still matches.
			String fileName = file.getAbsolutePath();
			sqlConfigMap.remove(fileName);
		} catch (Exception e)
		{
			log.warn("删除SQL配置文件" + file + "时出现错误");
		}
	}

	/**
	 * 加载指定的SQL配置文件
	 * 
	 * @param file
	 */
	public void loadSqlConfig(File file)
	{
		// A null or missing file returns without touching any entries already loaded for it.
		if (file == null || !file.exists())
			return;

		if (db == null)
		{
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// 禁止解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Also stops the parser fetching an external DTD, which the two entity features do
				// not cover.
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				db = factory.newDocumentBuilder();
			} catch (Exception e)
			{
				log.error("解析SQL配置文件时获取DocumentBuilderFactory实例失败:" + e.getMessage());
			}
		}
		Document doc = null;
		try
		{
			// If the builder could not be created above, db is null and this call throws. The
			// catch logs it and the method returns with nothing loaded.
			doc = db.parse(file);
		} catch (Exception e)
		{
			log.error("解析SQL配置文件" + file + "失败:" + e.getMessage());
		}
		if (doc == null)
			return;
		Element docElement = doc.getDocumentElement();
		if (docElement == null)
			return;
		String fileName = file.getAbsolutePath();
		ConcurrentHashMap<String, String> sqlMap = null;
		// Matches SQL elements at any depth under the root, in document order.
		NodeList nodeList = docElement.getElementsByTagName("SQL");
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Element sqlNode = (Element) nodeList.item(i);
			String id = sqlNode.getAttribute("id");
			String sql = sqlNode.getTextContent();
			// Elements whose text is blank after trimming are skipped. If every element is blank,
			// sqlMap stays null and the file's earlier entries stay in place. Within one file a
			// repeated id keeps the later element's text.
			if (sqlMap == null && !sql.trim().equals(""))
			{
				sqlMap = new ConcurrentHashMap<String, String>();
			}
			if (!sql.trim().equals(""))
				sqlMap.put(id, sql);
		}

		if (sqlMap != null)
		{
			// Replaces the whole earlier map for this path, so ids dropped from the file
			// disappear.
			sqlConfigMap.put(fileName, sqlMap);
		}
	}
}

/*
 * Locates a rule file by its rule set id under the configured shuffle directory and rewrites it in
 * place after changing one attribute. Both update methods follow the same steps. listAllFiles
 * collects every file beneath the directory, and the first file whose canonical path ends with the
 * id plus ".rule" is parsed with external entities disabled. One DOM attribute is then set, and
 * the root element is serialized back to the same path as indented UTF-8. Errors during lookup,
 * parsing or writing are logged and do not change the boolean result.
 */
package com.obmerex.shuffle.rule;

import com.obmerex.shuffle.common.PropertiesLoader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 规则库加载类
 *
 */
public class RuleBaseLoader {
	
	private static final Log log = LogFactory.getLog(RuleBaseLoader.class);
	
	
	
	/**
	 * Walks the tree depth-first by recursion and returns plain files only; directories themselves
	 * are never added. A path that is missing or is a plain file yields an empty list, so callers
	 * need no null check. Order follows File.listFiles, which does not sort.
	 */
	public static List listAllFiles(File dir) throws IOException {
		List allFileList = new ArrayList();
		if(dir.exists() && dir.isDirectory()){
		   File[] list=dir.listFiles();
		   for(int i=0; i<list.length;i++){
			   File aFile = list[i];
			   if(aFile.isFile()){
				   allFileList.add(aFile);
			   }else if(aFile.isDirectory()){
				   List newList = listAllFiles(aFile);
				   allFileList.addAll(newList);
			   }
		   }
		   
		   return allFileList;
		}
		
		return allFileList;
	}

	/**
	 * Sets runStatus on the first direct child of the root whose id attribute matches ruleId, then
	 * saves the file. For ruleSetId "LOAN", a file at .../rules/LOAN.rule matches, because only
	 * the end of the canonical path is compared.
	 */
	public static boolean saveAndRefreshRuleFile(String ruleSetId,String ruleId,String runStatus) {
	   String rulefilepath = PropertiesLoader.getInstance().getShufflepath();
	   File d = new File(rulefilepath);
	   if(d.exists() && d.isDirectory()){
		   	String rulePath = null;
		   	
			try{
				// Files are scanned in listing order and the loop stops at the first match, so
				// when several files match, only one of them is updated.
				File[] list = (File[]) listAllFiles(d).toArray(new File[0]);
				int size=list.length;
				
				for(int i = 0; i < size; i++) {
					if(list[i].isFile() && list[i].getCanonicalPath().endsWith(ruleSetId+".rule")){  //增加文件类型校验
						rulePath = list[i].getCanonicalPath();
						break;
					}
				}
			}
			catch(IOException e){
				e.printStackTrace();
				log.error("获取规则文件路径异常！",e);
			}
		    
		   	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			try {
				// 禁止解析外部实体
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new File(rulePath)); 
				
				Element root = doc.getDocumentElement(); 
				
				NodeList nodeList = root.getChildNodes();
				int length = nodeList.getLength();
				
				// Only direct children of the root are examined; text and comment nodes between
				// elements carry no attributes and are passed over by hasAttributes.
				for (int i=0; i<length;i++){
					Node temp = nodeList.item(i);
					
					if (temp.hasAttributes()){
						// The comparison ignores case, so ruleId "r1" matches id="R1"; the break
						// leaves any later child with the same id unchanged.
						if (temp.getAttributes().getNamedItem("id").getNodeValue().equalsIgnoreCase(ruleId)){
							((Element) temp).setAttribute("runStatus", runStatus);
							break;
						}
					}
					
				}
				
				Source inputSource = new DOMSource(root);
			
				File file =new File(rulePath);
				if( !file.exists()){
					if(!file.createNewFile()){
						log.error("创建文件["+rulePath+"]异常！");
					}
				}
				// Opening FileOutputStream truncates the file, so the parsed DOM is the only
				// source for the rewritten content; the finally block closes the writer even when
				// transform throws.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rulePath),"UTF-8"));//框架文件采用UTF-8编码
				try {
				
				StreamResult streamResult = new StreamResult(writer);
				TransformerFactory factory = TransformerFactory.newInstance();
				Transformer transfer = factory.newTransformer();
				  transfer.setOutputProperty(OutputKeys.INDENT, "yes");
				  transfer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	              
				
				transfer.transform(inputSource, streamResult); 
				} finally {
	                writer.close(); // close the writer and write everything out
	            writer=null;
				}
			}
			catch (ParserConfigurationException e){
				log.error(e);
			}
			catch(SAXException e){
				log.error(e);
			}
			catch(IOException e){
				log.error(e);
			}
			catch (TransformerConfigurationException e) {       
				log.error(e);
			}
			catch (TransformerException e) {          
				log.error(e);
			}
		   	// true means only that the configured directory existed; exceptions inside the try
		   	// blocks are logged above and are not reported to the caller.
		   	return true;
		}else{
			log.warn(rulefilepath+"不是一个有效的目录路径");
			return false;
	    }
		
	}
	
	/**
	 * Uses the same lookup and save steps as saveAndRefreshRuleFile but sets expiryDate on the
	 * root element itself, replacing any earlier value.
	 */
	public static boolean resetExpiryDate(String ruleSetId, String expiryDate){

	   String rulefilepath = PropertiesLoader.getInstance().getShufflepath();

	   File d = new File(rulefilepath);
	   if(d.exists() && d.isDirectory()){
		   	String rulePath = null;
		   	
			try{
				File[] list = (File[]) listAllFiles(d).toArray(new File[0]);
				int size=list.length;
				
				for(int i = 0; i < size; i++) {
					if(list[i].isFile() && list[i].getCanonicalPath().endsWith(ruleSetId+".rule")){  //增加文件类型校验
						rulePath = list[i].getCanonicalPath();
 						break;
					}
				}
			}
			catch(IOException e){
				e.printStackTrace();
				 log.error("获取规则文件路径异常！",e);
			}
		    
		   	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			try {
				// 禁止解析外部实体
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new File(rulePath)); 
				
				Element root = doc.getDocumentElement(); 

				root.setAttribute("expiryDate", expiryDate);

				
				Source inputSource = new DOMSource(root);

				
				File file =new File(rulePath);
				if( !file.exists()){
					if(!file.createNewFile()){
						log.error("创建文件["+rulePath+"]失败！");
					}
				}
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rulePath),"UTF-8"));//框架文件采用UTF-8编码
				try {
				
				StreamResult streamResult = new StreamResult(writer);
				TransformerFactory factory = TransformerFactory.newInstance();
				Transformer transfer = factory.newTransformer();
				  transfer.setOutputProperty(OutputKeys.INDENT, "yes");
				  transfer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	              
				
				transfer.transform(inputSource, streamResult); 
				} finally {
	            writer.close(); // close the writer and write everything out
	            writer=null;
				}
			}
			catch (ParserConfigurationException e){
				log.error(e);
			}
			catch(SAXException e){
				log.error(e);
			}
			catch(IOException e){
				log.error(e);
			}
			catch (TransformerConfigurationException e) {       
				log.error(e);
			}
			catch (TransformerException e) {          
				log.error(e);
			}
		   	return true;
		}else{
			log.warn(rulefilepath+"不是一个有效的目录路径");
			return false;
	    }
		
	}

	

}

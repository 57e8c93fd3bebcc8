/*
 * Holds one shared registry of decision strategies read from XML, plus a map of running rule-flow
 * contexts. Strategy XML can come from a file path, from every META-INF/shuffle/strategy.xml
 * visible to a class loader, or from that entry inside a jar file. Each path opens a stream and
 * hands it to the nested parser. The parser builds ChamptionStrategy objects with their field
 * lists and registers each through addStrategy. Reads and writes of the strategy map are guarded
 * by one lock object. A strategy whose id is already present replaces the earlier one.
 */
package com.obmerex.shuffle.rule.chamption;

import com.obmerex.shuffle.rule.chamption.util.ChamptionConfigField;
import com.obmerex.shuffle.rule.chamption.util.ChamptionStrategy;
import com.obmerex.shuffle.upgrade.function.load.JarAnalyzer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChamptionManager {
	
	private static final Log log = LogFactory.getLog(ChamptionManager.class);
	/**
	 * 冠军策略配置文件名称
	 */
	public static final String STRATEGY_PATH ="META-INF/shuffle/strategy.xml";
	
	/**
	 * 数据锁
	 */
	private final Object lock ;
	
	//策略列表
	private Map <String,ChamptionStrategy> strategyList;
	/**
	 * 当前业务流程的上下文
	 */
	private Map<String, RuleFlowContext> contextMap = null;
	
	/**
	 * Created eagerly when the class loads, so the constructor's class-path scan runs once, before
	 * any caller can reach the manager.
	 */
	private static ChamptionManager instance = new ChamptionManager();
	public static ChamptionManager getInstance(){
		return instance;
	}
	public void loadFile(String fileName){
		ChamptionUtil.parse(fileName, this);
	}
	
	public void loadJars(ClassLoader classLoader) {
		Enumeration<URL> urls = null;
		try {
			// If the lookup fails, the exception is ignored and urls stays null, so no strategy is
			// loaded from the class loader.
			urls = classLoader.getResources(ChamptionManager.STRATEGY_PATH);

		} catch (Throwable e) {

		}
		if (urls != null) {
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				InputStream is = null;
				try {
					is = url.openStream();
					ChamptionUtil.parse(is, this);
				} catch (Throwable e) {
					log.warn("加载函数配置文件" + url + "失败", e);
				} finally {
					// Runs whether parsing succeeded or not, so each opened resource stream is
					// closed before the next URL is read.
					IOUtils.closeQuietly(is);
				}
			}
		}

	}

	/**
	 * Parses the strategy entry inside the given jar file; failures from the jar lookup and from
	 * parsing are only logged.
	 */
	public void loadJars(final File file) {
		try {
			JarAnalyzer.getResourceFromJarFile(file,
					ChamptionManager.STRATEGY_PATH, new JarAnalyzer.Callback() {
						@Override
						public void call(InputStream is) {
							try {
								ChamptionUtil.parse(is, ChamptionManager.this);
							} catch (Throwable e) {
								log.warn("加载冠军策略配置文件" + file + "失败", e);
							}
						}
					});
		} catch (Exception e) {
			log.warn("加载冠军策略配置文件" + file + "失败", e);
		}
	}
	
	private ChamptionManager(){
		//策略存储列表
		lock = new Object();
		strategyList = new ConcurrentHashMap<String, ChamptionStrategy>();
		contextMap = Collections.synchronizedMap(new HashMap<String, RuleFlowContext>());
		// The lock and both maps must exist before this call, because parsing reaches addStrategy,
		// which synchronizes on lock and writes to strategyList.
		loadJars(ChamptionManager.class.getClassLoader());
		
	}
	/**
	 * 存入业务流程上下文
	 * @param id
	 * @param context
	 */
	public void addRuleContext(String id,RuleFlowContext context){
		contextMap.put(id, context);
	}
	
	/**
	 * 存入业务流程上下文
	 * @param ruleSetId
	 * @param ruleId
	 * @param nodeId
	 * @param context
	 */
	public void addRuleContext(String ruleSetId,String ruleId,String nodeId,RuleFlowContext context){
		// Builds the same key a caller would pass to the one-argument form: ruleSetId "A", ruleId
		// "B" and nodeId "C" give the key "A_B_C".
		contextMap.put(ruleSetId+"_"+ruleId+"_"+nodeId, context);
	}
	
	/**
	 * 从业务流程上下文中获取环境
	 * @param ruleSetId
	 * @param ruleId
	 * @param nodeId
	 * @return
	 */
	public RuleFlowContext getRuleContext(String ruleSetId,String ruleId,String nodeId){
		return contextMap.get(ruleSetId+"_"+ruleId+"_"+nodeId);
	}
	
	/**
	 * 从业务流程上下文中获取环境
	 * @param id
	 * @return
	 */
	public RuleFlowContext getRuleContext(String id){
		return contextMap.get(id);
	}
	
	/**
	 * 增加策略
	 * @param strategy 策略
	 */
	public void addStrategy(ChamptionStrategy strategy){
		// Replaces any strategy already stored under the same id, so a later file wins over an
		// earlier one.
		synchronized (lock) {
			strategyList.put(strategy.getId(), strategy);
		}
	}
	
	/**
	 * 删除策略
	 * @param id
	 */
	public void removeStrategy(String id){
		synchronized (lock) {
			strategyList.remove(id);
		}
	}
	
	
	/**
	 * 获取策略的一个副本
	 * @param id
	 * @return
	 */
	public ChamptionStrategy getStrategyCopy(String id){
		synchronized (lock) {
			if(!strategyList.containsKey(id)) return null;
		    // The containment check and the copy happen under the same lock, so a removal cannot
		    // slip in between them.
		    return strategyList.get(id).copy();
		}
	}
	
	
	public ChamptionStrategy getStrategy(String id){
		synchronized (lock) {
			return strategyList.get(id);
		}
	}
	

	/**
	 * Returns the backing map itself, so changes made through it take effect in the manager
	 * without going through the lock.
	 */
	public Map<String, ChamptionStrategy> getStrategyList(){
		return this.strategyList;
	}
	
	private static class ChamptionUtil {

		/**
		 * Reads only direct children of the root element, matching the element names
		 * case-insensitively. Any exception is logged and not rethrown, so strategies registered
		 * before the failure remain.
		 */
		public static void parse(InputStream is,ChamptionManager manager) {
			try {
				Document doc = loadXMLDocument(is);

				Element element = doc.getDocumentElement();

				NodeList nodeList = element.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node.getNodeName().equalsIgnoreCase("strategy")) {

						ChamptionStrategy strategy = new ChamptionStrategy();
						String _id = getNodeAttributeValue("id", node);
						String _class = getNodeAttributeValue("class", node);
						String _desc = getNodeAttributeValue("desc", node);
						String _sysid = getNodeAttributeValue("sysid", node);
						String _name = getNodeAttributeValue("name", node);
						if(log.isInfoEnabled()){
							log.info("正在解析冠军决策"+_name+"("+_id+")");
						}
						//设置基本配置
						strategy.setId(_id);
						strategy.setClassName(_class);
						strategy.setDesc(_desc);
						strategy.setName(_name);
						strategy.setSysid(_sysid);
						
						//读取配置明细
						NodeList childList = node.getChildNodes();
						if(childList==null)continue;
						List<ChamptionConfigField> list = new ArrayList<ChamptionConfigField>();
						for(int j=0;j< childList.getLength();j++){
							Node childNode = childList.item(j);	
							if(childNode.getNodeName().equalsIgnoreCase("field")){
								String  childId = getNodeAttributeValue("id", childNode);
								String  desc = getNodeAttributeValue("desc", childNode);
								String  defaultvalue = getNodeAttributeValue("default", childNode);
								String  required = getNodeAttributeValue("required", childNode);
								String  type = getNodeAttributeValue("datatype", childNode);		                           
								// Boolean.valueOf is true only for "true" in any letter case; a
								// missing attribute gives null and therefore false.
								Boolean fRequired = Boolean.valueOf(required);
								ChamptionConfigField config = new ChamptionConfigField();
								config.setId(childId);
								config.setDesc(desc);
								config.setDataType(type);
								// An empty or missing default attribute leaves the field's default
								// unset, rather than storing an empty string.
								if(defaultvalue != null&&!"".equals(defaultvalue)){
									config.setDefault(defaultvalue);
								}
								config.setRequired(fRequired);
								//读取选项列表
								NodeList optionNodeList = childNode.getChildNodes();
								if(null != optionNodeList){
									for(int k=0;k < optionNodeList.getLength(); k++){
										Node optionNode = optionNodeList.item(k);
										if(optionNode.getNodeName().equalsIgnoreCase("option")){
											String opString = optionNode.getTextContent();
											// Option elements whose text is blank are skipped;
											// kept text is stored with its surrounding whitespace
											// as it was.
											if(opString!=null&&opString.trim().length()!=0){
												config.addOption(opString);
											}
										}
									}
								}
								list.add(config);
							}
						}
						strategy.setFieldList(list);
						// The strategy is registered only after its whole field list has been
						// read.
						manager.addStrategy(strategy);
					}
				}
			} catch (Exception e) {
				log.error("解析冠军挑战者配置文件异常！", e);
			}

		}

		/**
		 * A null file name is logged and ignored. Any exception from opening or reading the file
		 * is logged, and the stream is closed afterwards.
		 */
		public static void parse(String fileName,ChamptionManager manager) {
			if (null == fileName) {
				log.error("冠军挑战者配置文件未设置！");
				return;
			}

			if (log.isDebugEnabled()) {
				log.debug("开始解析冠军决策文件" + fileName);
			}
			
			File file = new File(fileName);
			if (!file.exists()){
				log.error("找不到" + fileName + "无法解析相应策略");
			}
			
			InputStream is = null;
			
			try {
				is = new FileInputStream(file);
				parse(is,manager);
			} catch (Exception e) {
				log.error("解析冠军挑战者配置文件异常！", e);
			} finally {
				IOUtils.closeQuietly(is);
			}

		}
		
		
		/**
		 * The parser is told not to load external entities or an external DTD, and not to process
		 * XInclude or expand entity references. Errors while setting features or creating the
		 * builder are printed, and processing continues.
		 */
		protected static Document loadXMLDocument(InputStream is)
				throws Exception {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止加载外部实体
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = null;
			Document doc = null;
			try {
				db = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			if (null != db) {
				doc = db.parse(is);
			}
			return doc;
		}
		
		
		/**
		 * Returns null when the node or attribute name is null, when the node has no attribute map
		 * (text nodes, for example), or when the attribute is absent.
		 */
		public static String getNodeAttributeValue(String attrName, Node node) {
			if (node == null || attrName == null)
				return null;
			NamedNodeMap attrs = node.getAttributes();
			if (attrs == null)
				return null;

			Node attrNode = attrs.getNamedItem(attrName);
			if (attrNode != null) {
				String valueStr = attrNode.getNodeValue();
				return valueStr;
			}
			return null;
		}
	}
	
}

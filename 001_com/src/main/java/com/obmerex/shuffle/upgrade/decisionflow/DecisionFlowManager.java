/*
 * Keeps loaded decision flows in one shared map keyed by flow ID, and runs them. Flow files are
 * read from a directory tree by loadAllFiles or loadSingleFile, parsed into DecisionFlowNode
 * trees, tagged with their canonical path and stored. deleteDecisionFlow and removeFile take them
 * out again. fireTargetFlow builds the resource map that every node in a run shares, collects the
 * flow's parameters, executes the root and hands collected errors back to the caller through the
 * input map. All access to the map goes through flowLock, while the singleton itself is created
 * under the class lock in getInstance.
 */
package com.obmerex.shuffle.upgrade.decisionflow;

import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandlerFactory;
import com.obmerex.shuffle.upgrade.decisionflow.basic.DecisionFlowNode;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * 决策流管理器（单实例），在内存中保存已加载的决策流。
 */
public class DecisionFlowManager {
	private final Log log = LogFactory.getLog(DecisionFlowManager.class);

	private static DecisionFlowManager instance;

	/**
	 * Guards every read and write of flows, because the map itself is a plain HashMap.
	 */
	private final Object flowLock = new Object();

	// key:决策流ID
	// value:决策流对象
	private Map<String, DecisionFlowNode> flows = new HashMap<String, DecisionFlowNode>();

	private DecisionFlowManager() {
	}

	/**
	 * 执行目标决策流
	 * 
	 * @param flowId
	 *          目标决策流的ID
	 * @param inputMap
	 *          传入值,内存中的缓存数据
	 * @param conn
	 *          数据库连接，可为空
	 * @return 传出值,内存中的缓存数据
	 */
	public Map<String, Object> fireTargetFlow(String flowId, Map<String, Object> inputMap, Connection conn) throws Exception {
		// Looks the flow up by ID. When none is loaded, only an info message is logged and
		// inputMap comes back untouched.
		DecisionFlowNode node = instance.getDecisionFlow(flowId);
		if (node != null) {
			if (this.log.isInfoEnabled()) {
				log.info("开始执行决策流" + flowId);
			}
			// resourceMap is the shared run context: nodes read the current flow ID, the parameter
			// map, the connection and the exception handler from it by these keys, and
			// NextFlowNode swaps _flowId while a sub-flow runs.
			Map<Object, Object> resourceMap = new HashMap<Object, Object>();
			Map<String, RulesParameter> paramMap = new HashMap<String, RulesParameter>();
			// 获得决策流的参数列表
			node.getParamters(paramMap);
			
			resourceMap.put("_flowId", flowId);
			resourceMap.put("_paramMap", paramMap);
			resourceMap.put("_valueMap", inputMap);
			if (null != conn)
				resourceMap.put("_connection", conn);
			// 各节点出错时交给异常处理器
			ShuffleExceptionHandler handler = ShuffleExceptionHandlerFactory.getInstance().getNewExceptionHandler();
			resourceMap.put("异常处理器", handler);
			// Exceptions that a node does not hand to the handler itself end up here. They are
			// only logged, so the caller still receives inputMap.
			try{
				node.execute(paramMap, resourceMap, inputMap);
			}catch(Exception e){
				log.error("执行决策流"+flowId+"失败:"+e.getMessage());
			}
			// 异常信息放入"异常信息"返回, 调试模式下再抛出
			handler.destroy(inputMap);
		} else {
			if (log.isInfoEnabled()) {
				log.info("决策流" + flowId + "不存在");
			}
		}
		// This is the same map object the caller passed in, changed in place by the nodes.
		return inputMap;
	}

	/**
	 * 返回DecisionFlowManager的单实例
	 * 
	 * @return
	 */
	public synchronized static DecisionFlowManager getInstance() {
		// The method is synchronized, so two first callers cannot each create an instance.
		if (instance == null) {
			instance = new DecisionFlowManager();
		}
		return instance;
	}

	/**
	 * 加入一个决策流对象
	 * 
	 * @param node
	 *          决策流的root节点
	 */
	public void addDecisionFlow(DecisionFlowNode node) {
		if (node == null)
			return;
		synchronized (flowLock) {
			// A flow whose ID is already present replaces the earlier one.
			flows.put(node.getId(), node);
		}
	}

	/**
	 * 返回某个决策流对象
	 * 
	 * @param id
	 *          目标id
	 * @return
	 */
	public DecisionFlowNode getDecisionFlow(String id) {
		synchronized (flowLock) {
			return (DecisionFlowNode) flows.get(id);
		}
	}

	/**
	 * 判断某个id是否决策流已经存在
	 * 
	 * @param id
	 *          决策流ID
	 * @return
	 */
	public boolean isExisted(String id) {
		synchronized (flowLock) {
			return (flows.containsKey(id));
		}
	}

	/**
	 * 获得内存中所有的决策流对象的列表
	 * 
	 * @return
	 */
	public List<DecisionFlowNode> getDecisionFlowList() {
		synchronized (flowLock) {
			List<DecisionFlowNode> list = new ArrayList<DecisionFlowNode>();
			Iterator<String> it = flows.keySet().iterator();
			while (it.hasNext()) {
				// 查找每个决策流
				String key = (String) it.next();
				// Re-enters flowLock through getDecisionFlow, which Java monitors allow for the
				// thread already holding it.
				DecisionFlowNode node = getDecisionFlow(key);
				if (null != node)
					list.add(node);
			}
			return list;
		}
	}

	/**
	 * 删除一个决策流及其文件
	 * 
	 * @param id
	 *          决策流ID
	 */
	public void deleteDecisionFlow(String id) {
		synchronized (flowLock) {
			// 文件删除
			DecisionFlowNode node = (DecisionFlowNode) flows.get(id);
			if (null != node) {
				String filePath = node.getFilePath();
				if (filePath != null) {
					File file = new File(filePath);
					if (file.exists()) {
						// A failed delete is only logged, and the flow is still removed from
						// memory below.
						if (!file.delete()) {
							log.warn("文件【" + filePath + "】删除失败！");
						}
					}
				}
				// 内存删除
				flows.remove(id);
			}
		}
	}

	/**
	 * 加载路径下所有的决策流文件
	 */
	public void loadAllFiles(String path) {
		File file = new File(path);
		if (!file.exists())
			return;
		// Walks the tree depth first. Every non-directory entry is handed to loadSingleFile,
		// whatever its name.
		if (file.isDirectory()) {
			File[] childs = file.listFiles();
			for (int i = 0; i < childs.length; i++) {
				loadAllFiles(childs[i].getAbsolutePath());
			}
		} else {
			loadSingleFile(file);
		}
	}

	/**
	 * 加载一个决策流文件
	 * 
	 * @param file
	 *          决策流文件
	 */
	public void loadSingleFile(File file) {
		if (file == null || (!file.exists())) {
			return;
		}
		try {
			// The canonical path is what gets stored on the node, so removeFile only matches a
			// name given in that same form.
			String filePath = file.getCanonicalPath();
			if (log.isDebugEnabled()) {
				log.debug("开始解析决策流文件" + filePath);
			}
			DecisionFlowNode node = DecisionFlowUtil.parstTheFile(filePath);
			node.setFilePath(filePath);
			this.addDecisionFlow(node);
			if (log.isDebugEnabled()) {
				log.debug("解析决策流文件" + filePath + "成功");
			}
		} catch (ParserConfigurationException e) {
			log.error("解析决策流文件" + file + "失败:" + e.getMessage());
		} catch (IOException e) {
			log.error("解析决策流文件" + file + "失败:" + e.getMessage());
		} catch (SAXException e) {
			log.error("解析决策流文件" + file + "失败:" + e.getMessage());
		}
	}

	/**
	 * 把相应文件名的决策流从内存中取出
	 * 
	 * @param fileName
	 *          文件名，对应决策流
	 */
	public void removeFile(String fileName) {
		synchronized (flowLock) {
			Iterator<String> it = flows.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				DecisionFlowNode node = (DecisionFlowNode) flows.get(key);
				if (node.getFilePath() != null && node.getFilePath().equals(fileName)) {
					// Leaving the loop right after remove means the iterator is never advanced
					// over the changed key set. Only the first flow with that path is removed.
					flows.remove(key);
					break;
				}
			}
		}
	}
}

/*
 * Runs rule-engine work for one rule set: single rules, all rules of a set in level order,
 * configured transactions that chain several rule set and rule pairs, and decision flows. A
 * typical call validates the target with checkValid, renames input keys through paramAliasMapping,
 * asserts the input map into the working memory, fires it, and then retracts the input and clears
 * "_valueMap". resourceMap is shared state asserted into the working memory at construction. It
 * carries the current rule set id, rule id, value map, parameter map, exception handler and, for
 * the Connection variants, the connection. Errors are enriched by handleException and passed to
 * the replaceable ShuffleExceptionHandler, whose destroy is called on the value map after runs.
 */
package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.FactHandle;
import com.obmerex.shuffle.WorkingMemory;
import com.obmerex.shuffle.exception.RuleException;
import com.obmerex.shuffle.exception.RuleNotFoundException;
import com.obmerex.shuffle.exception.RuleSetException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.TransException;
import com.obmerex.shuffle.exception.UnKnownRuleException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandlerFactory;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.decisionflow.DecisionFlowManager;
import com.obmerex.shuffle.upgrade.domain.DomainTableLoader;
import com.obmerex.shuffle.upgrade.domain.Field;
import com.obmerex.shuffle.upgrade.domain.TableModel;
import com.obmerex.shuffle.upgrade.ext.ShuffleExtFactory;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.upgrade.trans.TransConfig;
import com.obmerex.shuffle.util.DateUtils;
import com.yucheng.cmis.pub.CMISDomain;

import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 该类是规则集实例类，提供接口调用各种规则/规则流/交易资源。
 */
public class RuleSetInstance {

	// 日志实现类
	private static final Log log = LogFactory.getLog(RuleSetInstance.class);

	// 工作内存
	private WorkingMemory workingmemory;

	// 规则集id
	private String ruleSetId = null;

	// 运行资源
	private Map<String, Object> resourceMap = new ConcurrentHashMap<String, Object>();

	// 异常处理器
	public final static String errorHandler = "异常处理器";
	
	// 异常信息
	public final static String errorMessage = "异常信息";
	
	// 异常处理类
	private ShuffleExceptionHandler excpHandler = ShuffleExceptionHandlerFactory.getInstance().getNewExceptionHandler();

	/**
	 * 默认规则集实例构造函数。
	 */
	public RuleSetInstance() {
		// Only the handler is registered here; workingmemory and ruleSetId stay null, so
		// getParamMap and getParamList throw NullPointerException on an instance built this way.
		resourceMap.put(errorHandler, excpHandler);
	}

	/**
	 * 规则集实例构造函数。
	 * 
	 * @param ruleSetId
	 *            规则集ID
	 */
	public RuleSetInstance(String ruleSetId) {
		// Rule set ids are normalized to upper case, so "test" and "TEST" name the same set; a
		// null id throws NullPointerException here.
		this.ruleSetId = ruleSetId.toUpperCase();
		resourceMap.put("_ruleSetId", this.ruleSetId);
		resourceMap.put(errorHandler, excpHandler);

		// 生成工作内存
		workingmemory = RuleBase.getInstance().newWorkingMemory();
		// The working memory is bound to this rule set now, while the rule name is set per call by
		// the fire methods.
		workingmemory.setTargetRuleSetName(this.ruleSetId);

		Map paramMap = workingmemory.getParamMap();
		resourceMap.put("_paramMap", paramMap);
		// Asserting the parameter map and resourceMap makes them facts the rules can match;
		// resourceMap is the same live map the fire methods keep changing, so rules see its
		// entries as they stand at firing time.
		workingmemory.assertObject(paramMap);
		workingmemory.assertObject(resourceMap);

	}

	/**
	 * 规则集实例构造函数。
	 * 
	 * @param ruleSetId
	 *            规则集ID
	 * @param ruleId
	 *            规则ID
	 */
	public RuleSetInstance(String ruleSetId, String ruleId) {
		this.ruleSetId = ruleSetId.toUpperCase();
		resourceMap.put("_ruleSetId", this.ruleSetId);
		// resourceMap is a ConcurrentHashMap, which rejects null values, so a null ruleId throws
		// NullPointerException here; the stored id is the default later read by
		// fireTargetRules(Map) and fireTargetRulesWithConnection(Map, Connection).
		resourceMap.put("_ruleId", ruleId);
		resourceMap.put(errorHandler, excpHandler);

		// 生成工作内存
		workingmemory = RuleBase.getInstance().newWorkingMemory();
		workingmemory.setTargetRuleSetName(this.ruleSetId);
		workingmemory.setTargetRuleName(ruleId);

		Map paramMap = workingmemory.getParamMap();
		resourceMap.put("_paramMap", paramMap);
		workingmemory.assertObject(paramMap);
		workingmemory.assertObject(resourceMap);

	}

	/**
	 * 调用指定的规则，并使用指定的输入参数。
	 * 
	 * @param ruleId
	 *            规则ID
	 * @param inputValueMap
	 *            输入参数集合
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetRules(String ruleId, Map inputValueMap) throws Exception {

		// Stored before validation so that checkValid's expiry message and the event listeners see
		// the requested rule id even when validation fails.
		resourceMap.put("_ruleId", ruleId);

		if (log.isDebugEnabled()) {
			log.debug("fireTargetRules,ruleSetId=" + ruleSetId + ";ruleId=" + resourceMap.get("_ruleId"));
		}

		// 获取规则集
		try {
			// checkValid throws RuleNotFoundException for a missing set or rule, a run status
			// other than 0, or an expired set; the handler gets it, and if the handler throws,
			// destroy is called and that exception is dropped, so in both cases execution
			// continues to the firing steps below.
			checkValid(ruleId);
		} catch (RuleNotFoundException e) {
			try {
				excpHandler.handleException(e);
			} catch (Exception e1) {
				excpHandler.destroy(inputValueMap);
			}
		}

		// 做别名转换
		paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);

		// 输入参数
		FactHandle handle = workingmemory.assertObject(inputValueMap);

		// 输出参数
		resourceMap.put("_valueMap", inputValueMap);
		// fireAllRulesM runs with whatever target rule name the working memory holds at that
		// moment, so it must be set before firing.
		workingmemory.setTargetRuleName(ruleId);

		// 创建事件，记载日志
		RuleBase.getInstance().getSupport().fireRecordEvent("beforeDevideLog", resourceMap);
		// The two before events are matched by the two after events in finally, in reverse order,
		// so listeners see nested before/after pairs whether or not firing fails.
		RuleBase.getInstance().getSupport().fireRecordEvent("beforeRuleInvoke", resourceMap);

		// 执行规则
		try {
			workingmemory.fireAllRulesM();
		} catch (Exception e) {
			// If the handler does not rethrow, the method returns the map as the rules left it,
			// after the finally block has run.
			handleException(e, ruleSetId, ruleId);
			return inputValueMap;
		} finally {
			// 创建事件，记载日志
			RuleBase.getInstance().getSupport().fireRecordEvent("afterRuleInvoke", resourceMap);
			RuleBase.getInstance().getSupport().fireRecordEvent("afterDevideLog", resourceMap);

			// Cleanup on every exit: destroy on the value map, removal of "_valueMap" so the next
			// call cannot see a stale map, and retraction of the input fact so later firings on
			// this shared working memory no longer match it.
			excpHandler.destroy(inputValueMap);
			resourceMap.remove("_valueMap");
			workingmemory.removeObject(handle);
		}

		return inputValueMap;
	}

	/**
	 * 处理规则执行中出现的异常，补充规则集/规则信息后交给异常处理器。
	 */
	private void handleException(Throwable e, String ruleSetId, String ruleId) throws Exception {
		
		// 创建事件，记载日志
		RuleBase.getInstance().getSupport().fireRecordEvent("afterExceptionOccur", resourceMap, e);
		
		UnKnownRuleException ne = null;
		
		// RuleException gets both ids and RuleSetException only the set id; other
		// ShuffleExceptions pass unchanged, and anything else is logged and wrapped in
		// UnKnownRuleException SF20010 so the handler still receives the set and rule ids.
		if (e instanceof RuleException) {
			((RuleException) e).setRuleSetId(this.ruleSetId);
			((RuleException) e).setRuleId(ruleId);
			
			excpHandler.handleException(e);
			
		} else if (e instanceof RuleSetException) {
			((RuleSetException) e).setRuleSetId(ruleSetId);
			
			excpHandler.handleException(e);
			
		} else if (e instanceof ShuffleException){
			excpHandler.handleException(e);
			
		} else {

			log.error("异常：", e);
			ne = new UnKnownRuleException("SF20010", e);
			ne.setRuleSetId(ruleSetId);
			ne.setRuleId(ruleId);
			
			excpHandler.handleException(ne);
		}
	}

	/**
	 * 调用指定的规则，并使用指定的输入参数。
	 * 
	 * @param ruleId
	 *            规则ID
	 * @param domainList
	 *            输入参数对象的集合
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetRulesWithDomain(String ruleId, List<CMISDomain> domainList) throws Exception {

		// The rules work on a new map built from the domains, and that map is returned; the
		// domains' data maps are only read.
		Map outPutMap = new HashMap();
		resourceMap.put("_ruleId", ruleId);

		if (log.isDebugEnabled()) {
			log.debug("fireTargetRules,ruleSetId=" + ruleSetId + ";ruleId=" + resourceMap.get("_ruleId"));
		}

		// 获取规则集
		try {
			checkValid(ruleId);
		} catch (RuleNotFoundException e) {
			try {
				excpHandler.handleException(e);
			} catch (Exception e1) {
				excpHandler.destroy(outPutMap);
			}
		}

		// Runs before alias mapping so the generated alias__name keys can themselves be renamed by
		// the alias configuration.
		domainToMap(outPutMap, domainList);

		// 做别名转换
		paramAliasMapping(workingmemory.getParamAliasMap(), outPutMap);

		// 输入参数
		FactHandle handle = workingmemory.assertObject(outPutMap);

		// 输出参数
		resourceMap.put("_valueMap", outPutMap);
		workingmemory.setTargetRuleName(ruleId);

		// 创建事件，记载日志
		RuleBase.getInstance().getSupport().fireRecordEvent("beforeDevideLog", resourceMap);
		RuleBase.getInstance().getSupport().fireRecordEvent("beforeRuleInvoke", resourceMap);

		// 执行规则
		try {
			workingmemory.fireAllRulesM();
		} catch (Exception e) {
			handleException(e, ruleSetId, ruleId);
			return outPutMap;
		} finally {
			// 创建事件，记载日志
			RuleBase.getInstance().getSupport().fireRecordEvent("afterRuleInvoke", resourceMap);
			RuleBase.getInstance().getSupport().fireRecordEvent("afterDevideLog", resourceMap);

			excpHandler.destroy(outPutMap);
			resourceMap.remove("_valueMap");
			workingmemory.removeObject(handle);
		}

		return outPutMap;
	}

	/**
	 * 调用规则集中的规则，并使用指定的输入参数。
	 * 
	 * @param inputValueMap
	 *            输入参数集合
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetRules(Map inputValueMap) throws Exception {

		// 从资源map中获取ruleid
		String ruleId = (String) resourceMap.get("_ruleId");

		// ruleId comes from resourceMap, set by the two-argument constructor or by the last call
		// that stored one; this variant does not reset the working memory's target rule name, so
		// it keeps the value set earlier.
		if (log.isDebugEnabled()) {
			log.debug("开始规则调用,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId);
		}

		// 获取规则集
		try {
			checkValid(ruleId);
		} catch (RuleNotFoundException e) {
			try {
				excpHandler.handleException(e);
			} catch (Exception e1) {
				excpHandler.destroy(inputValueMap);
			}
		}

		// 做别名转换
		paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);

		// 输入参数
		FactHandle handle = workingmemory.assertObject(inputValueMap);

		// 输出参数
		resourceMap.put("_valueMap", inputValueMap);

		// 创建事件，记载日志
		RuleBase.getInstance().getSupport().fireRecordEvent("beforeDevideLog", resourceMap);
		RuleBase.getInstance().getSupport().fireRecordEvent("beforeRuleInvoke", resourceMap);

		try {
			workingmemory.fireAllRulesM();
		} catch (Exception e) {
			handleException(e, ruleSetId, ruleId);
			return inputValueMap;
		} finally {
			// 创建事件，记载日志
			RuleBase.getInstance().getSupport().fireRecordEvent("afterRuleInvoke", resourceMap);
			RuleBase.getInstance().getSupport().fireRecordEvent("afterDevideLog", resourceMap);

			resourceMap.remove("_valueMap");
			
			// 处理异常信息
			Object exception = resourceMap.remove(errorMessage);
			// A message left under errorMessage in resourceMap during the run is moved into the
			// caller's map, so it reaches the caller and is gone before the next call.
			if(exception != null) {
				inputValueMap.put(errorMessage, exception);
			}
			
			workingmemory.removeObject(handle);
			
			// destroy runs last here, after the error message has been copied into the map it
			// receives.
			excpHandler.destroy(inputValueMap);
		}
		return inputValueMap;
	}

	/**
	 * 调用指定的规则，并使用指定的输入参数。
	 * 
	 * @param ruleId
	 *            规则ID
	 * @param inputValueMap
	 *            输入参数集合
	 * @param conn
	 *            Connection
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetRulesWithConnection(String ruleId, Map inputValueMap, Connection conn) throws Exception {

		resourceMap.put("_ruleId", ruleId);

		if (log.isDebugEnabled()) {
			log.debug("fireTargetRulesWithConnection,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId);
		}

		// 检查规则真实性
		try {
			checkValid(ruleId);
		} catch (RuleNotFoundException e) {
			try {
				excpHandler.handleException(e);
			} catch (Exception e1) {
				excpHandler.destroy(inputValueMap);
			}
		}

		// 做别名转换
		paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);

		// 输入参数
		FactHandle handle = workingmemory.assertObject(inputValueMap);

		// 输出参数
		resourceMap.put("_valueMap", inputValueMap);
		workingmemory.setTargetRuleName(ruleId);

		if (log.isDebugEnabled()) {
			log.debug("=====规则执行开始：" + ruleSetId + "." + ruleId + "=====");
		}

		// 执行规则
		try {
			// The connection is stored only when non-null, and nothing here removes it, so it
			// stays in resourceMap for later calls on this instance.
			if(conn != null) {
				resourceMap.put("_connection", conn);
			}
			
			workingmemory.fireAllRulesM();
		} catch (Exception e) {
			// No early return and no before/after events in this variant; if the handler does not
			// rethrow, execution falls through to the end log and the map is returned.
			handleException(e, ruleSetId, ruleId);
		} finally {
			excpHandler.destroy(inputValueMap);
			resourceMap.remove("_valueMap");
			workingmemory.removeObject(handle);
		}

		if (log.isDebugEnabled()) {
			log.debug("=====规则执行结束：" + ruleSetId + "." + ruleId + "=====");
		}

		return inputValueMap;
	}
	
	/**
	 * 调用规则集中的规则，并使用指定的输入参数。
	 * 
	 * @param inputValueMap
	 *            输入参数集合
	 * @param conn
	 *            Connection
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetRulesWithConnection(Map inputValueMap, Connection conn) throws Exception {

		// 从资源map中获取ruleid
		String ruleId = (String) resourceMap.get("_ruleId");

		if (log.isDebugEnabled()) {
			log.debug("fireTargetRulesWithConnection,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId);
		}

		// 检查规则真实性
		try {
			checkValid(ruleId);
		} catch (RuleNotFoundException e) {
			try {
				excpHandler.handleException(e);
			} catch (Exception e1) {
				excpHandler.destroy(inputValueMap);
			}
		}

		// 做别名转换
		paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);

		// 输入参数
		FactHandle handle = workingmemory.assertObject(inputValueMap);

		// 输出参数
		resourceMap.put("_valueMap", inputValueMap);

		if (log.isDebugEnabled()) {
			log.debug("=====规则执行开始：" + resourceMap.get("_ruleSetId") + "." + resourceMap.get("_ruleId") + "=====");
		}

		// 执行规则
		try {
			if(conn != null) {
				resourceMap.put("_connection", conn);
			}
			// Same flow as the overload above, except that the rule id is the one stored in
			// resourceMap and the working memory's target rule name is left unchanged.
			workingmemory.fireAllRulesM();
		} catch (Exception e) {
			handleException(e, ruleSetId, ruleId);
		} finally {
			excpHandler.destroy(inputValueMap);
			resourceMap.remove("_valueMap");
			workingmemory.removeObject(handle);
		}
		
		if (log.isDebugEnabled()) {
			log.debug("=====规则执行结束：" + resourceMap.get("_ruleSetId") + "." + resourceMap.get("_ruleId") + "=====");
		}

		return inputValueMap;
	}

	/**
	 * 根据规则集中规则的预设执行顺序调用规则。
	 * 
	 * @param inputValueMap
	 *            输入参数集合
	 * @param onlyExecFirst
	 *            只执行规则集中的第一个规则
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetRuleSetByLevel(Map inputValueMap, boolean onlyExecFirst) throws Exception {

		// 获取规则集
		RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId);
		try {
			// A missing set, and below an empty rule list, is thrown only to reach the outer
			// catch, which passes it to the handler; the map is then returned without any rule
			// having fired.
			if (ruleSet == null) {
				String info = "fireTargetRuleSetByLevel,ruleSetId=" + ruleSetId + ";"
						+ " 对应的规则集不存在，直接返回不执行规则调用！";
				if (log.isWarnEnabled()) {
					log.warn(info);
				}
				RuleNotFoundException e = new RuleNotFoundException("SF20001");
				e.setRuleSetId(ruleSetId);
				throw e;
			}

			// 生成按照levels排序的list，从大到小排列
			List<Rule> list = sortLevelRule2Exec(ruleSet.rules);

			// 如果规则集内容为空
			if (list == null) {
				String info = "fireTargetRuleSetByLevel,ruleSetId=" + ruleSetId + ";"
						+ " 对应的规则集为空，直接返回不执行规则调用！";

				if (log.isWarnEnabled()) {
					log.warn(info);
				}

				RuleNotFoundException e = new RuleNotFoundException("SF20011");
				e.setRuleSetId(ruleSetId);
				throw e;
			}

			// Rules fire in sorted order, and the same map object goes to every rule, so values
			// one rule writes are visible to the next; e.g. levels "5", "" and "12" fire as 12, 5,
			// then the unleveled rule, and with onlyExecFirst only the level-12 rule runs.
			for (Iterator<Rule> it = list.iterator(); it.hasNext();) {
				String ruleId = it.next().id;
				try {
					fireTargetRules(ruleId, inputValueMap);
				} catch (Exception e) {
					try {
						// A failure of one rule goes to the handler; if the handler does not
						// rethrow, the loop continues with the next rule.
						excpHandler.handleException(e);
					} catch (Exception e1) {
						excpHandler.destroy(inputValueMap);
					}
				}
				if (onlyExecFirst) {
					break;
				}
			}

		} catch (RuleNotFoundException e) {
			try {
				excpHandler.handleException(e);
			} catch (Exception e1) {
				excpHandler.destroy(inputValueMap);
			}
		}

		return inputValueMap;
	}

	/**
	 * 根据规则集中规则的预设执行顺序调用规则。
	 * 
	 * @param inputValueMap
	 *            输入参数集合
	 * @param onlyExecFirst
	 *            只执行规则集中的第一个规则
	 * @param conn
	 *            Connection
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetRuleSetByLevelWithConnection(Map inputValueMap, boolean onlyExecFirst, Connection conn)
			throws Exception {

		// 获取规则集
		RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId);
		try {
			if (ruleSet == null) {
				String info = "fireTargetRuleSetByLevel,ruleSetId=" + ruleSetId + ";"
						+ " 对应的规则集不存在，直接返回不执行规则调用！";
				if (log.isWarnEnabled()) {
					log.warn(info);
				}
				RuleNotFoundException e = new RuleNotFoundException("SF20001");
				e.setRuleSetId(ruleSetId);
				throw e;
			}

			// 生成按照levels排序的list，从大到小排列
			List<Rule> list = sortLevelRule2Exec(ruleSet.rules);

			// 如果规则集内容为空
			if (list == null) {
				String info = "fireTargetRuleSetByLevel,ruleSetId=" + ruleSetId + ";"
						+ " 对应的规则集为空，直接返回不执行规则调用！";
				if (log.isWarnEnabled()) {
					log.warn(info);
				}

				RuleNotFoundException e = new RuleNotFoundException("SF20011");
				e.setRuleSetId(ruleSetId);
				throw e;
			}

			for (Iterator<Rule> it = list.iterator(); it.hasNext();) {
				String ruleId = it.next().id;
				// No per-rule catch: an exception escaping a rule ends the loop;
				// RuleNotFoundException goes to the outer catch and the handler, and any other
				// exception reaches the caller.
				fireTargetRulesWithConnection(ruleId, inputValueMap, conn);

				if (onlyExecFirst) {
					break;
				}
			}

		} catch (RuleNotFoundException e) {
			try {
				excpHandler.handleException(e);
			} catch (Exception e1) {
				excpHandler.destroy(inputValueMap);
			}
		}

		return inputValueMap;
	}

	/**
	 * 按照levels进行降序排序，顺序是从大到小，未设置levels的规则排在最后；列表为空时返回null
	 * 
	 * @param list
	 *            规则列表
	 * @return 排序后的规则列表
	 */
	private List<Rule> sortLevelRule2Exec(List<Rule> list) {
		// Returns null rather than an empty list, which both callers treat as an empty set; the
		// rule set's own list is sorted in place, so its stored order changes.
		if (list == null || list.isEmpty()) {
			return null;
		}

		// 按照levels排序，从大到小排列
		Collections.sort(list, new Comparator<Rule>() {

			@Override
			public int compare(Rule o1, Rule o2) {

				String o1Level = o1.levels;
				String o2Level = o2.levels;

				// Null and blank levels compare equal to each other and greater than any set
				// level, which puts them last; e.g. "3", null, "10" sorts to 10, 3, null.
				if ((o1Level != null && !"".equals(o1Level.trim())) || (o2Level != null && !"".equals(o2Level.trim()))) {// 如果存在非空值
					if (o1Level == null || "".equals(o1Level.trim())) {// 规则1设置为空
						return 1;
					}

					if (o2Level == null || "".equals(o2Level.trim())) {// 规则2设置为空，要排到后面
						return -1;
					}

					// Non-blank levels are parsed as integers without trimming, so a level like
					// "3a" or " 3" throws NumberFormatException out of the sort.
					Integer o1Int = new Integer(o1Level);
					Integer o2Int = new Integer(o2Level);

					// Negating the natural comparison gives descending order, so the highest level
					// runs first.
					return -(o1Int.compareTo(o2Int));// 降序
				} else { // 如果全部为空，显示相等
					return 0;
				}
			}
		});

		return list;
	}

	/**
	 * 执行交易配置中的运行资源集合。
	 * 
	 * @param transid
	 *            交易id
	 * @param inputValueMap
	 *            输入参数集合
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetTrans(String transid, Map inputValueMap) throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("fireTargetTrans,transid=" + transid);
		}

		// 获取交易配置
		TransConfig trans = RuleBase.getInstance().findTransById(transid);

		// 检查交易真实性
		if (trans == null) {

			// A missing transaction is thrown as a plain Exception and does not go through the
			// exception handler.
			throw new Exception("未找到相应的交易设置,transid=" + transid);
		}

		TransException ne = null;

		resourceMap.put("_transid", transid);

		// 如果需要执行交易级别的接口
		if (trans.getExt() != null && trans.getExt().length() > 0) {
			// The transaction-level extension runs first with the shared resourceMap; a null
			// result returns the input map at once, and none of the transaction's rules fire.
			Object obj = ShuffleExtFactory.getInstance().invokeExt(trans.getExt(), null, resourceMap, inputValueMap);

			if (obj == null) {
				return inputValueMap;
			}
		}

		String rulesetid = "";
		String ruleid = "";
		List<String> rules = trans.getRules();

		String[] temp = null;
		int size = rules.size();

		for (int i = 0; i < size; i++) {

			// Entries have the form rulesetid:ruleid; an entry that does not split into exactly
			// two parts keeps the ids of the previous entry, or empty ids for the first one, so
			// ["A:r1", "bad"] runs A:r1 twice.
			temp = rules.get(i).split(":");
			if (temp.length == 2) {// rulesetid+":"+ruleid
				rulesetid = temp[0];
				ruleid = temp[1];
			}

			// This reassigns the instance's ruleSetId, and workingmemory below, so after the call
			// the instance targets the transaction's last rule set.
			ruleSetId = rulesetid.toUpperCase();

			// 检查使用资源真实性
			try {
				checkValid(ruleid);
			} catch (ShuffleException e) {
				if (e instanceof RuleException) {
					((RuleException) e).setRuleSetId(ruleSetId);
					((RuleException) e).setRuleId(ruleid);

					// Validation failures become TransException SF20008 carrying the transaction
					// id; after the handler returns, continue skips the entry.
					ne = new TransException("SF20008", e);
				} else if (e instanceof ShuffleException) {
					ne = new TransException("SF20008", e);
				} else {

					log.error("异常：", e);
					UnKnownRuleException e1 = new UnKnownRuleException("SF20010", e);
					e1.setRuleSetId(ruleSetId);
					e1.setRuleId(ruleid);

					ne = new TransException("SF20008", e1);
				}

				ne.setTransId(transid);

				excpHandler.handleException(ne);

				continue;
			}

			resourceMap.put("_ruleSetId", ruleSetId);

			// 生成工作内存
			workingmemory = RuleBase.getInstance().newWorkingMemory();
			workingmemory.setTargetRuleSetName(ruleSetId);

			Map paramMap = workingmemory.getParamMap();
			resourceMap.put("_paramMap", paramMap);
			workingmemory.assertObject(paramMap);
			workingmemory.assertObject(resourceMap);

			// 做别名转换
			paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);
			workingmemory.assertObject(inputValueMap);
			resourceMap.put("_ruleId", ruleid);
			resourceMap.put("_valueMap", inputValueMap);

			try {
				workingmemory.setTargetRuleName(ruleid);
				workingmemory.fireAllRulesM();
			} catch (Exception e) {
				if (e instanceof RuleException) {
					((RuleException) e).setRuleSetId(ruleSetId);
					((RuleException) e).setRuleId(ruleid);
					// Firing failures become TransException SF20009; if the handler does not
					// rethrow, the loop goes on with the next entry.
					ne = new TransException("SF20009", e);
				} else {

					log.error("异常：", e);
					UnKnownRuleException e1 = new UnKnownRuleException("SF20010", e);
					e1.setRuleSetId(ruleSetId);
					e1.setRuleId(ruleid);

					ne = new TransException("SF20009", e1);
				}

				ne.setTransId(transid);

				excpHandler.handleException(ne);
			}
		}

		// destroy and the removal of "_valueMap" run once, after the last entry, not per entry.
		excpHandler.destroy(inputValueMap);
		resourceMap.remove("_valueMap");

		return inputValueMap;
	}

	/**
	 * 执行交易配置中的运行资源集合。
	 * 
	 * @param transid
	 *            交易id
	 * @param inputValueMap
	 *            输入参数集合
	 * @param conn
	 *            Connection
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetTransWithConnection(String transid, Map inputValueMap, Connection conn) throws Exception {
		
		if (log.isDebugEnabled()) {
			log.debug("fireTargetTransWithConnection,transid=" + transid);
		}
		
		// 获取交易配置
		TransConfig trans = RuleBase.getInstance().findTransById(transid);
		
		// 检查交易真实性
		if (trans == null) {
			
			throw new Exception("未找到相应的交易设置,transid=" + transid);
		}
		
		TransException ne = null;
		
		// 如果需要执行交易级别的接口
		resourceMap.put("_transid", transid);
		if (trans.getExt() != null && trans.getExt().length() > 0) {

			// Stored before the extension runs so the extension can reach the connection through
			// resourceMap.
			if(conn != null) {
				resourceMap.put("_connection", conn);
			}
			Object obj = ShuffleExtFactory.getInstance().invokeExt(trans.getExt(), null, resourceMap, inputValueMap);
			
			if(obj == null) {
				return inputValueMap;
			}
		}

		String rulesetid = "";
		String ruleid = "";
		List<String> rules = trans.getRules();

		// Same entry format and carry-over of ids as fireTargetTrans, but here destroy runs after
		// every entry, including skipped ones.
		for (String element : rules) {

			String[] temp = element.split(":");
			if (temp.length == 2) {// rulesetid+":"+ruleid
				rulesetid = temp[0];
				ruleid = temp[1];
			}

			ruleSetId = rulesetid.toUpperCase();

			// 检查使用资源真实性
			try {
				checkValid(ruleid);
			} catch (ShuffleException e) {
				// Unlike fireTargetTrans, a ShuffleException that is not a RuleException is logged
				// and wrapped in UnKnownRuleException before becoming TransException SF20008.
				if (e instanceof RuleException) {
					((RuleException) e).setRuleSetId(ruleSetId);
					((RuleException) e).setRuleId(ruleid);

					ne = new TransException("SF20008", e);
				} else {

					log.error("异常：", e);
					UnKnownRuleException e1 = new UnKnownRuleException("SF20010", e);
					e1.setRuleSetId(ruleSetId);
					e1.setRuleId(ruleid);

					ne = new TransException("SF20008", e1);
				}

				ne.setTransId(transid);

				excpHandler.handleException(ne);
				excpHandler.destroy(inputValueMap);
				continue;
			}

			resourceMap.put("_ruleSetId", ruleSetId);

			// 生成工作内存
			workingmemory = RuleBase.getInstance().newWorkingMemory();
			workingmemory.setTargetRuleSetName(ruleSetId);

			Map paramMap = workingmemory.getParamMap();
			resourceMap.put("_paramMap", paramMap);
			workingmemory.assertObject(paramMap);
			workingmemory.assertObject(resourceMap);

			// 做别名转换
			paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);
			workingmemory.assertObject(inputValueMap);
			resourceMap.put("_ruleId", ruleid);
			resourceMap.put("_valueMap", inputValueMap);

			workingmemory.setTargetRuleName(ruleid);

			try {
				if(conn != null) {
					resourceMap.put("_connection", conn);
				}
				workingmemory.fireAllRulesM();
			} catch (Exception e) {
				if (e instanceof RuleException) {
					((RuleException) e).setRuleSetId(ruleSetId);
					((RuleException) e).setRuleId(ruleid);
					ne = new TransException("SF20009", e);
				} else {

					log.error("异常：", e);
					UnKnownRuleException e1 = new UnKnownRuleException("SF20010", e);
					e1.setRuleSetId(ruleSetId);
					e1.setRuleId(ruleid);

					ne = new TransException("SF20009", e1);
				}

				ne.setTransId(transid);

				excpHandler.handleException(ne);
			} finally {
				// Runs after every fired entry, so each entry's rules start without a leftover
				// "_valueMap" from before the next assignment.
				excpHandler.destroy(inputValueMap);
				resourceMap.remove("_valueMap");
			}
		}

		return inputValueMap;
	}

	/**
	 * 调用指定的决策流。
	 * 
	 * @param flowId
	 *            决策流ID
	 * @param inputValueMap
	 *            输入参数集合
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetDecisionFlow(String flowId, Map inputValueMap) throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("fireTargetDecisionFlow,flowId=" + flowId);
		}

		try {
			// DecisionFlowManager runs the flow with a null connection; only this instance's
			// handler is involved, not its rule set or working memory.
			DecisionFlowManager.getInstance().fireTargetFlow(flowId, inputValueMap, null);
		} catch (Exception e) {
			excpHandler.handleException(e);
		} finally {
			excpHandler.destroy(inputValueMap);
		}

		return inputValueMap;
	}

	/**
	 * 调用指定的决策流。
	 * 
	 * @param flowId
	 *            流程ID
	 * @param inputValueMap
	 *            输入参数集合
	 * @param conn
	 *            Connection
	 * @throws Exception
	 * @return 输出参数集合
	 */
	public Map fireTargetDecisionFlowWithConnection(String flowId, Map inputValueMap, Connection conn) throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("fireTargetTransWithConnection,transid=" + flowId);
		}

		try {
			// The connection is handed straight to the flow manager rather than stored in
			// resourceMap.
			DecisionFlowManager.getInstance().fireTargetFlow(flowId, inputValueMap, conn);
		} catch (Exception e) {
			excpHandler.handleException(e);
		} finally {
			excpHandler.destroy(inputValueMap);
		}

		return inputValueMap;
	}


	/**
	 * 设置异常处理器
	 * 
	 * @param handler
	 *            ShuffleExceptionHandler
	 */
	public void setExceptionHandler(ShuffleExceptionHandler handler) {
		// The field and the resourceMap entry are replaced together so rules reading the handler
		// from resourceMap use the same one; a null handler throws NullPointerException from the
		// ConcurrentHashMap after the field is already set.
		excpHandler = handler;
		resourceMap.put(errorHandler, handler);
	}

	/**
	 * 获取参数列表。
	 * 
	 * @return List对象
	 */
	public List getParamList() {
		Map paramMap = workingmemory.getParamMap();
		List paramList = new ArrayList();

		for (Iterator iterator = paramMap.values().iterator(); iterator.hasNext();) {
			// Each value is cast to RulesParameter, so any other value type throws
			// ClassCastException; the list is new but holds the map's own objects.
			RulesParameter aParam = (RulesParameter) iterator.next();
			paramList.add(aParam);
		}
		return paramList;
	}

	/**
	 * 获取参数Map。
	 * 
	 * @return Map对象
	 */
	public Map getParamMap() {
		return workingmemory.getParamMap();
	}

	/**
	 * 检查当前的实例是否有效, 检查规则集, 规则, 规则状态, 过期.
	 * 
	 * @return 检查通过返回true，否则抛出RuleNotFoundException
	 */
	private boolean checkValid(String ruleId) throws RuleNotFoundException {
		// 获取规则集
		RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId);
		// Checks run in this order and the first failure throws: missing set SF20001, rule absent
		// SF20002, run status other than 0 SF20003, expired set SF20004; the method never returns
		// false.
		if (ruleSet == null) {
			String info = "fireTargetRules,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId + " 对应的规则集不存在，直接返回不执行规则调用！";
			if (log.isWarnEnabled()) {
				log.warn(info);
			}

			RuleNotFoundException e = new RuleNotFoundException("SF20001");
			e.setRuleSetId(ruleSetId);

			throw e;
		}

		// 检查规则集下是否存在相应的规则
		if (!ruleSet.containsRule(ruleId)) {
			String info = "fireTargetRules,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId + " 中不存在规则Id为" + ruleId + " 的规则，直接返回不执行规则调用！";
			if (log.isWarnEnabled()) {
				log.warn(info);
			}

			RuleNotFoundException e = new RuleNotFoundException("SF20002");
			e.setRuleSetId(ruleSetId);
			e.setRuleId(ruleId);

			throw e;
		}

		// 检查规则状态
		if (ruleSet.getRule(ruleId).runStatus != 0) {
			String info = "fireTargetRules,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId + " 状态不是启用状态0，直接返回不执行规则调用！";
			if (log.isWarnEnabled()) {
				log.warn(info);
			}

			RuleNotFoundException e = new RuleNotFoundException("SF20003");
			e.setRuleSetId(ruleSetId);
			e.setRuleId(ruleId);

			throw e;
		}

		// 检查是否已经过期
		if (isPassExpiryDate(ruleSet)) {
			// This message reads the ids from resourceMap, which the fire methods set before
			// calling here.
			String info = "fireTargetRules,ruleSetId=" + resourceMap.get("_ruleSetId") + ";ruleId="
					+ resourceMap.get("_ruleId") + " 规则集已经过期，直接返回不执行规则调用！";
			if (log.isWarnEnabled()) {
				log.warn(info);
			}
			
			RuleNotFoundException e = new RuleNotFoundException("SF20004");
			e.setRuleSetId(ruleSetId);
			e.setRuleId(ruleId);

			throw e;
		}

		return true;
	}

	/**
	 * 把收到的CMISDomain转换成Map
	 * 
	 * @param outPutMap
	 *            结果集
	 * @param domainList
	 *            CMISDomain列表
	 */
	private void domainToMap(Map outPutMap, List<CMISDomain> domainList) {

		CMISDomain domain = null;
		int size = domainList.size();

		for (int i = 0; i < size; i++) {

			domain = domainList.get(i);

			String alias = domain.getAlias();
			Map map = domain.getDataMap();

			// The domain's table name selects its TableModel; a table without a model is logged
			// and contributes no keys.
			TableModel model = DomainTableLoader.getInstance().findTableModelByTableDbNm(domain.getTableName());

			// 若已配置
			if (model != null) {

				// 逐一读取各个字段
				for (Field field : model.getFieldList()) {

					// Only fields present with a non-null value are copied, under alias + "__" +
					// the field's cnName; e.g. alias "cus" and a field whose cnName is "Name" give
					// the key "cus__Name".
					if (map.containsKey(field.getId()) && map.get(field.getId()) != null) {
						outPutMap.put(alias + "__" + field.getCnName(), map.get(field.getId()));
					}
				}
			} else {
				log.error("域【" + domain.getAlias() + "】的映射配置【" + domain.getTableName().toUpperCase() + "】不存在！");
			}
		}
	}

	/**
	 * 根据别名配置对输入值对象进行转换
	 * 
	 * @param paramAliasMap
	 * @param inputValueMap
	 */
	private void paramAliasMapping(Map paramAliasMap, Map inputValueMap) {

		String key = null;
		List replaceList = new ArrayList();

		// 判断是否存在别名配置, 若有则进行替换
		for (Iterator iterator = inputValueMap.keySet().iterator(); iterator.hasNext();) {
			key = (String) iterator.next();
			if (paramAliasMap.containsKey(key)) {
				// Keys are collected first and renamed in a second loop, because removing and
				// adding keys while iterating keySet would break that iteration.
				replaceList.add(key);
			}
		}

		// 具体替换, 使用别名替换原始数据
		for (int i = 0; i < replaceList.size(); i++) {
			key = (String) replaceList.get(i);
			Object obj = inputValueMap.get(key);
			inputValueMap.remove(key);
			// The value moves to the alias key, e.g. alias map {"amt": "amount"} turns {"amt": 5}
			// into {"amount": 5}; a value already under the alias key is overwritten.
			inputValueMap.put(paramAliasMap.get(key), obj);
		}
	}

	/**
	 * 如果存在过期日期，且过期就返回true，否则返回false
	 * 
	 * @param ruleSet
	 *            规则集
	 * @return 存在过期日期，且过期就返回true，否则返回false
	 */
	private boolean isPassExpiryDate(RuleSet ruleSet) {
		boolean result = false;

		try {
			String time = ruleSet.expiryDate;
			// A null or blank expiry date means the set never expires.
			if (time != null && time.trim().length() != 0) {
				Date expiryDate = DateUtils.parseDayFormat(time);
				Date nowDate = new Date();

				// The set counts as expired once the parsed date lies before the current moment.
				if (expiryDate.before(nowDate)) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (ParseException e) {
			// An unparseable date is logged and the set is treated as not expired.
			log.error("时间格式错误!");
			e.printStackTrace();
		}

		return result;
	}

	public static void main(String[] args) throws Exception {
		RuleBase.getInstance();

		Map inputMap = new HashMap();
		// Builds an instance for rule set "test" (stored as "TEST") and rule "test", then fires it
		// with an empty map through the rule id stored in resourceMap.
		RuleSetInstance rsi = new RuleSetInstance("test", "test");
		try {
			Map outputMap = rsi.fireTargetRules(inputMap);
			System.out.println(outputMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

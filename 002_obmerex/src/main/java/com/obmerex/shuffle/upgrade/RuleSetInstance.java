/*
 * Runs rules from the shared rule base against caller-supplied value maps, one working memory per
 * rule set. Each single-rule fire method checks the target (set exists, rule present, run status
 * 0, not expired), renames alias keys to parameter names, asserts the value map as a fact,
 * publishes it under "_valueMap" in the resource map, fires the memory, routes failures to the
 * exception handler, then retracts the map and calls destroy on the handler. The resource map is
 * asserted into the working memory at construction, and the fire methods keep changing its entries
 * around each run. Level methods sort a set's rules and fire them one by one; trans methods walk
 * "set:rule" pairs, each in a fresh working memory.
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
import com.obmerex.shuffle.upgrade.domain.DomainTableLoader;
import com.obmerex.shuffle.upgrade.domain.Field;
import com.obmerex.shuffle.upgrade.domain.TableModel;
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
 * 引擎执行同类组件，负责提供每个规则集的执行实例同工作内存
 *
 * 抛出有意义的异常
 */
@Deprecated
public class RuleSetInstance {
    private static final Log log = LogFactory.getLog(RuleSetInstance.class);
    /**
     * Created by the rule-set constructors and replaced for every pair run by the trans methods;
     * the no-argument constructor leaves it null, so only those trans methods assign it before
     * use.
     */
    private WorkingMemory workingmemory;
    /**
     * Held upper-cased; the trans methods overwrite it for each pair, so after such a call it
     * names the last pair's rule set.
     */
    private String ruleSetId = null;
    /**
     * Keys starting with an underscore carry run context ("_ruleSetId", "_ruleId", "_paramMap",
     * "_valueMap", "_connection", "_transid"). Being a ConcurrentHashMap it rejects null keys and
     * values, so any id or handler stored here must be non-null.
     */
    private Map<String,Object> resourceMap = new ConcurrentHashMap<String,Object>();
    /**
     * Keys under which the handler is registered and under which an error message is read back
     * after a run by fireTargetRules(Map).
     */
    public final static String errorHandler = "异常处理器";
    public final static String errorMessage = "异常信息";
    /**
     * Each instance starts with its own handler from the factory; setExceptionHandler replaces it.
     */
    private ShuffleExceptionHandler excpHandler = ShuffleExceptionHandlerFactory.getInstance().getNewExceptionHandler();

    /**
     * Registers only the handler; ruleSetId and the working memory stay null.
     */
    public RuleSetInstance() {
        resourceMap.put(errorHandler, excpHandler);
    }

    /**
     * The id is upper-cased before use, so "loanCheck" and "LOANCHECK" select the same rule set.
     */
    public RuleSetInstance(String ruleSetId) {
        this.ruleSetId = ruleSetId.toUpperCase();
        resourceMap.put("_ruleSetId", this.ruleSetId);
        resourceMap.put(errorHandler, excpHandler);
        workingmemory = RuleBase.getInstance().newWorkingMemory();
        workingmemory.setTargetRuleSetName(this.ruleSetId);
        // The memory's parameter map is both published under "_paramMap" and asserted as a fact
        // alongside the resource map.
        Map paramMap = workingmemory.getParamMap();
        resourceMap.put("_paramMap", paramMap);
        workingmemory.assertObject(paramMap);
        workingmemory.assertObject(resourceMap);
    }

    /**
     * Same setup as the one-argument constructor, plus a preset target rule and "_ruleId", so
     * fireTargetRules(Map) and fireTargetRulesWithConnection(Map, Connection) can run without
     * being given a rule id.
     */
    public RuleSetInstance(String ruleSetId, String ruleId) {
        this.ruleSetId = ruleSetId.toUpperCase();
        resourceMap.put("_ruleSetId", this.ruleSetId);
        resourceMap.put("_ruleId", ruleId);
        resourceMap.put(errorHandler, excpHandler);
        workingmemory = RuleBase.getInstance().newWorkingMemory();
        workingmemory.setTargetRuleSetName(this.ruleSetId);
        workingmemory.setTargetRuleName(ruleId);
        Map paramMap = workingmemory.getParamMap();
        resourceMap.put("_paramMap", paramMap);
        workingmemory.assertObject(paramMap);
        workingmemory.assertObject(resourceMap);
    }

    /**
     * Returns the same map object it was given, after alias renaming and the run. The target rule
     * and "_ruleId" set here persist on the instance for later id-less calls.
     */
    public Map fireTargetRules(String ruleId, Map inputValueMap) throws Exception{
        resourceMap.put("_ruleId", ruleId);
        if (log.isDebugEnabled())
            log.debug("fireTargetRules,ruleSetId="+ruleSetId+";ruleId="+resourceMap.get("_ruleId"));
        try {
            // A RuleNotFoundException from validation goes to the handler; an exception thrown by
            // the handler is caught here and answered with destroy on the input map.
            this.checkValid(ruleId);
        } catch (RuleNotFoundException e) {
            try {
                excpHandler.handleException(e);
            } catch(Exception ne) {
                excpHandler.destroy(inputValueMap);
            }
        }

        // Renaming happens before the map is asserted and published, so the fact and "_valueMap"
        // both carry parameter names, not aliases.
        paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);
        // The handle is kept so the finally block can retract exactly this fact.
        FactHandle handle = workingmemory.assertObject(inputValueMap);
        resourceMap.put("_valueMap", inputValueMap);
        workingmemory.setTargetRuleName(ruleId);
        // 创建事件，记载日志
        RuleBase.getInstance().getSupport().fireRecordEvent("beforeDevideLog", resourceMap);
        RuleBase.getInstance().getSupport().fireRecordEvent("beforeRuleInvoke", resourceMap);
        try {
            workingmemory.fireAllRulesM();
        } catch (Exception e) {
            // handleException may rethrow; the finally block still fires the after events and
            // cleans up before the exception leaves.
            handleException(e, ruleSetId, ruleId);
        } finally {
            // 创建事件，记载日志
            RuleBase.getInstance().getSupport().fireRecordEvent("afterRuleInvoke", resourceMap);
            RuleBase.getInstance().getSupport().fireRecordEvent("afterDevideLog", resourceMap);

            // Removing "_valueMap" and retracting the fact leaves the instance ready for the next
            // call without this map attached.
            resourceMap.remove("_valueMap");
            workingmemory.removeObject(handle);
            excpHandler.destroy(inputValueMap);
        }
        return inputValueMap;
    }

    /**
     * Fires an "afterExceptionOccur" event with the throwable, then tags and forwards it.
     * RuleException gets both ids, RuleSetException the set id, any other ShuffleException passes
     * unchanged, and anything else is wrapped in UnKnownRuleException with code "SF20010" and both
     * ids. The instanceof checks run in this order, so a type matching several branches takes the
     * first. Whatever the handler throws propagates to the caller.
     */
    private void handleException(Throwable e, String ruleSetId, String ruleId) throws Exception {
        // 创建事件，记载日志
        RuleBase.getInstance().getSupport().fireRecordEvent("afterExceptionOccur", resourceMap, e);

        if (e instanceof RuleException) {
            RuleException re = (RuleException)e;
            re.setRuleSetId(this.ruleSetId);
            re.setRuleId(ruleId);
            excpHandler.handleException(e);
        } else if (e instanceof RuleSetException) {
            RuleSetException re = (RuleSetException)e;
            re.setRuleSetId(ruleSetId);
            excpHandler.handleException(e);
        } else if (e instanceof ShuffleException) {
            ShuffleException ne = (ShuffleException)e;
            excpHandler.handleException(ne);
        } else {
            UnKnownRuleException ne = new UnKnownRuleException("SF20010", e);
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

		// The rules work on a new map built from the domain objects, so the caller's domains are
		// read but not changed.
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

		// Flattening happens before alias mapping, so an alias map can also rename the built
		// "alias__name" keys.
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
			// Returning from the catch still runs the finally block first, so the caller gets the
			// map after events and cleanup.
			return outPutMap;
		} finally {
			// 创建事件，记载日志
			RuleBase.getInstance().getSupport().fireRecordEvent("afterRuleInvoke", resourceMap);
			RuleBase.getInstance().getSupport().fireRecordEvent("afterDevideLog", resourceMap);

			// Here destroy runs before the fact is retracted, while the other fire methods retract
			// first.
			excpHandler.destroy(outPutMap);
			resourceMap.remove("_valueMap");
			workingmemory.removeObject(handle);
		}

		return outPutMap;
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

		// For each domain the table model is found by the domain's table name, and every model
		// field whose id maps to a non-null value in the domain's data map is copied under alias +
		// "__" + the field's Chinese name. Example: alias "cust" and a field with id "cus_id" and
		// name "Customer" give key "cust__Customer". Two domains with the same alias overwrite
		// each other's equal keys, the later one in list order winning; an empty list adds
		// nothing.
		CMISDomain domain = null;
		int size = domainList.size();

		for (int i = 0; i < size; i++) {

			domain = domainList.get(i);

			String alias = domain.getAlias();
			Map map = domain.getDataMap();

			TableModel model = DomainTableLoader.getInstance().findTableModelByTableDbNm(domain.getTableName());

			// 若已配置
			if (model != null) {

				// 逐一读取各个字段
				for (Field field : model.getFieldList()) {

					// Both checks keep absent keys and null values out, so only present, non-null
					// data is copied.
					if (map.containsKey(field.getId()) && map.get(field.getId()) != null) {
						outPutMap.put(alias + "__" + field.getCnName(), map.get(field.getId()));
					}
				}
			} else {
				// A domain whose table has no model is logged and skipped; the rest of the list
				// still runs.
				log.error("域【" + domain.getAlias() + "】的映射配置【" + domain.getTableName().toUpperCase() + "】不存在！");
			}
		}
	}

    /**
     * Uses the rule id already in "_ruleId", set by the two-argument constructor or an earlier
     * call, and relies on the target rule set on the working memory back then, since this method
     * does not set it.
     */
    public Map fireTargetRules(Map inputValueMap) throws Exception{
        String ruleId = (String)resourceMap.get("_ruleId");
        if (log.isDebugEnabled()) {
            log.debug("开始规则调用,ruleSetId="+ruleSetId+";ruleId="+ruleId);

        }
        try {
            this.checkValid(ruleId);
        } catch (RuleNotFoundException e) {
            try {
                excpHandler.handleException(e);
            } catch(Exception ne) {
                excpHandler.destroy(inputValueMap);
            }
        }
        paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);
        FactHandle handle = workingmemory.assertObject(inputValueMap);
        resourceMap.put("_valueMap", inputValueMap);
        // 创建事件，记载日志
        RuleBase.getInstance().getSupport().fireRecordEvent("beforeDevideLog", resourceMap);
        RuleBase.getInstance().getSupport().fireRecordEvent("beforeRuleInvoke", resourceMap);
        try {
            workingmemory.fireAllRulesM();
        } catch (Exception e) {

            handleException(e, ruleSetId, ruleId);
        } finally {
            // 创建事件，记载日志
            RuleBase.getInstance().getSupport().fireRecordEvent("afterRuleInvoke", resourceMap);
            RuleBase.getInstance().getSupport().fireRecordEvent("afterDevideLog", resourceMap);

            resourceMap.remove("_valueMap");
            // The entry is removed so it cannot carry into the next call, and copied into the
            // returned map under the same key; the code in this class never writes that key
            // itself.
            Object exception = resourceMap.remove(errorMessage);
            if (null != exception) {
                inputValueMap.put(errorMessage, exception);
            }
            workingmemory.removeObject(handle);
            excpHandler.destroy(inputValueMap);
        }
        return inputValueMap;
    }

    /**
     * Same flow as fireTargetRules(String, Map), but stores the connection under "_connection"
     * before firing and fires no record events. The connection is neither closed nor removed here.
     */
    public Map fireTargetRulesWithConnection(String ruleId, Map inputValueMap
            , Connection conn) throws Exception{
        resourceMap.put("_ruleId", ruleId);
        if (log.isDebugEnabled())
            log.debug("fireTargetRulesWithConnection,ruleSetId="+ruleSetId+";ruleId="+ruleId);
        try {
            this.checkValid(ruleId);
        } catch (RuleNotFoundException e) {
            try {
                excpHandler.handleException(e);
            } catch(Exception ne) {
                excpHandler.destroy(inputValueMap);
            }
        }
        paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);
        FactHandle handle = workingmemory.assertObject(inputValueMap);
        resourceMap.put("_valueMap", inputValueMap);

        workingmemory.setTargetRuleName(ruleId);

        if (log.isDebugEnabled())
            log.debug("=====规则执行开始："+ruleSetId + "." + ruleId+"=====");
        try {
            // ConcurrentHashMap rejects null values, so a null conn leaves any connection stored
            // by an earlier call in place.
            if (conn != null) {
                resourceMap.put("_connection", conn);
            }
            workingmemory.fireAllRulesM();
        } catch (Exception e) {
            handleException(e, ruleSetId, ruleId);
        } finally {
            resourceMap.remove("_valueMap");
            workingmemory.removeObject(handle);
            excpHandler.destroy(inputValueMap);
        }
        if (log.isDebugEnabled())
            log.debug("=====规则执行结束："+ruleSetId + "." + ruleId+"=====");
        return inputValueMap;
    }

    /**
     * Like the overload above but takes the rule id from "_ruleId" and does not set the target
     * rule on the working memory, so the target from construction or a previous call applies.
     */
    public Map fireTargetRulesWithConnection(Map inputValueMap
            , Connection conn) throws Exception{
        String ruleId = (String)resourceMap.get("_ruleId");
        if (log.isDebugEnabled())
            log.debug("fireTargetRulesWithConnection,ruleSetId="+ruleSetId+";ruleId="+ruleId);
        try {
            this.checkValid(ruleId);
        } catch (RuleNotFoundException e) {
            try {
                excpHandler.handleException(e);
            } catch(Exception ne) {
                excpHandler.destroy(inputValueMap);
            }
        }
        paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);
        FactHandle handle = workingmemory.assertObject(inputValueMap);
        resourceMap.put("_valueMap", inputValueMap);

        // The ids are read from the resource map, so this log shows what the run context holds
        // rather than the local variables.
        if (log.isDebugEnabled())
            log.debug("=====规则执行开始："+resourceMap.get("_ruleSetId")+"."+resourceMap.get("_ruleId")+"=====");
        try {
            // A null connection is skipped rather than stored. The connection is never removed, so
            // it stays in resourceMap for later calls on this instance.
            if (conn != null) {
                resourceMap.put("_connection", conn);
            }
            workingmemory.fireAllRulesM();
        } catch (Exception e) {
            handleException(e, ruleSetId, ruleId);
        } finally {
            resourceMap.remove("_valueMap");

            workingmemory.removeObject(handle);
            excpHandler.destroy(inputValueMap);
        }
        if (log.isDebugEnabled())
            log.debug("=====规则执行结束："+resourceMap.get("_ruleSetId")+"."+resourceMap.get("_ruleId")+"=====");
        return inputValueMap;
    }

    /**
     * Fires every rule of this set, highest level first, through fireTargetRules(String, Map),
     * passing the same map each time so changes made by one call are present for the next. With
     * onlyExecFirst only the first rule after sorting runs. A missing set raises code "SF20001"
     * and an empty one "SF20011", both handed to the handler by the outer catch.
     */
    public Map fireTargetRuleSetByLevel(Map inputValueMap, boolean onlyExecFirst) throws Exception{
        RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId);
        try {
            if (ruleSet == null) {
                String info = new StringBuilder("fireTargetRuleSetByLevel,ruleSetId=").append(ruleSetId)
                    .append(";").append(" 对应的规则集不存在，直接返回不执行规则调用！").toString();
                if (log.isWarnEnabled())
                    log.warn(info);
                RuleNotFoundException e = new RuleNotFoundException("SF20001");
                e.setRuleSetId(ruleSetId);
                throw e;
            }
            // Sorting happens in place on the rule set's own list, so its order in the rule base
            // is changed too.
            List<Rule> list = this.sortLevelRule2Exec(ruleSet.rules);
            if (list == null) {
                String info = new StringBuilder("fireTargetRuleSetByLevel,ruleSetId=").append(ruleSetId)
                    .append(";").append(" 对应的规则集为空，直接返回不执行规则调用！").toString();
                if (log.isWarnEnabled())
                    log.warn(info);
                RuleNotFoundException e = new RuleNotFoundException("SF20011");
                e.setRuleSetId(ruleSetId);
                throw e;
            }
            Iterator<Rule> it = list.iterator();
            while (it.hasNext()) {
                Rule rule = it.next();
                String ruleId = rule.id;
                try {
                    // An exception from one rule goes to the handler and the loop carries on with
                    // the next rule.
                    fireTargetRules(ruleId, inputValueMap);
                } catch (Exception e1) {
                    try {
                        excpHandler.handleException(e1);
                    } catch (Exception ne) {
                        excpHandler.destroy(inputValueMap);
                    }
                }

                if (onlyExecFirst) {
                    break;
                }
            }
        } catch (RuleNotFoundException e2) {
            try {
                excpHandler.handleException(e2);
            } catch (Exception ne) {
                excpHandler.destroy(inputValueMap);
            }
        }
        return inputValueMap;
    }

    /**
     * Same ordering and codes as fireTargetRuleSetByLevel, but without a per-rule catch: the outer
     * catch takes only RuleNotFoundException, so any other exception from a rule ends the loop and
     * leaves the method.
     */
    public Map fireTargetRuleSetByLevelWithConnection(Map inputValueMap, boolean onlyExecFirst, Connection conn) throws Exception{
        RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId);
        try {
            if (ruleSet == null) {
                String info = new StringBuilder("fireTargetRuleSetByLevel,ruleSetId=").append(ruleSetId)
                    .append(";").append(" 对应的规则集不存在，直接返回不执行规则调用！").toString();
                if (log.isWarnEnabled())
                    log.warn(info);
                RuleNotFoundException e = new RuleNotFoundException("SF20001");
                e.setRuleSetId(ruleSetId);
                throw e;
            }
            List<Rule> list = this.sortLevelRule2Exec(ruleSet.rules);
            if (list == null) {
                String info = new StringBuilder("fireTargetRuleSetByLevel,ruleSetId=").append(ruleSetId)
                    .append(";").append(" 对应的规则集为空，直接返回不执行规则调用！").toString();
                if (log.isWarnEnabled())
                    log.warn(info);
                RuleNotFoundException e = new RuleNotFoundException("SF20011");
                e.setRuleSetId(ruleSetId);
                throw e;
            }
            Iterator<Rule> it = list.iterator();
            while (it.hasNext()) {
                Rule rule = it.next();
                String ruleId = rule.id;
                fireTargetRulesWithConnection(ruleId, inputValueMap, conn);

                if (onlyExecFirst) {
                    break;
                }
            }
        } catch (RuleNotFoundException e2) {
            try {
                excpHandler.handleException(e2);
            } catch (Exception ne) {
                excpHandler.destroy(inputValueMap);
            }
        }
        return inputValueMap;
    }

    /**
     * Returns null for a null or empty list, otherwise the same list sorted. Blank or null levels
     * sort last and numeric levels in descending order; levels "3", "10", null, "1" become "10",
     * "3", "1", null. Collections.sort is stable, so rules with equal levels keep their relative
     * order.
     */
    private List<Rule> sortLevelRule2Exec(List<Rule> list) {
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new Comparator<Rule>() {
                @Override
                public int compare(Rule o1, Rule o2) {
                    String o1Level = o1.levels;
                    String o2Level = o2.levels;

                    if ((o1Level == null || "".equals(o1Level.trim())) && (o2Level == null || "".equals(o2Level.trim()))) {
                        return 0;
                    } else if (o1Level == null || "".equals(o1Level.trim())) {
                        return 1;
                    } else if (o2Level == null || "".equals(o2Level.trim())) {
                        return -1;
                    }
                    // Non-blank levels must be integer strings; anything else makes the Integer
                    // constructor throw NumberFormatException out of the sort.
                    Integer o1Int = new Integer(o1Level);
                    Integer o2Int = new Integer(o2Level);

                    // Integer.compareTo returns -1, 0 or 1 here, so negating it safely reverses
                    // the order.
                    return (- o1Int.compareTo(o2Int));
                }
            });
            return list;
        }

        return null;
    }

    /**
     * Runs the rules listed by a trans config, each entry "set:rule"; "credit:R001" selects set
     * "CREDIT" and rule "R001". A missing config throws at once. Every pair gets a fresh working
     * memory, but all pairs share one input map and the instance's resource map.
     */
    public Map fireTargetTrans(String transid, Map inputValueMap) throws Exception{
        if (log.isDebugEnabled())
            log.debug("fireTargetTrans,transid="+transid);
        TransConfig trans = RuleBase.getInstance().findTransById(transid);
        if (trans == null)
            throw new Exception("未找到相应的交易设置,transid="+transid);
        resourceMap.put("_transid", transid);
        String rulesetid = "";
        String ruleid = "";
        List<String> rules = trans.getRules();
        String[] temp = null;
        int size = rules.size();
        for (int i = 0; i < size; i++) {
            temp = rules.get(i).split(":");
            // An entry that does not split into exactly two parts leaves the ids from the previous
            // entry in place, starting from empty strings.
            if (temp.length == 2) {
                rulesetid = temp[0];
                ruleid = temp[1];
            }
            // The field is overwritten so checkValid and the exception tags see this pair's set.
            ruleSetId = rulesetid.toUpperCase();
            try {
                this.checkValid(ruleid);
            } catch (ShuffleException e) {
                // A validation failure is wrapped in TransException "SF20008" carrying the trans
                // id, handed to the handler, and the pair is skipped.
                TransException ne = null;
                if (e instanceof RuleException) {
                    RuleException re = (RuleException)e;
                    re.setRuleSetId(this.ruleSetId);
                    re.setRuleId(ruleid);
                    ne = new TransException("SF20008", e);
                } else if (e instanceof ShuffleException) {
                    ne = new TransException("SF20008", e);
                } else {
                    UnKnownRuleException ne1 = new UnKnownRuleException("SF20010", e);
                    ne1.setRuleSetId(ruleSetId);
                    ne1.setRuleId(ruleid);
                    ne = new TransException("SF20008", ne1);
                }
                ne.setTransId(transid);
                excpHandler.handleException(ne);
                continue;
            }

            resourceMap.put("_ruleSetId", ruleSetId);
            // Rebuilds the working memory as the constructor does, asserting the parameter and
            // resource maps, so each pair runs in its own memory; after the call the instance
            // keeps the last one.
            workingmemory =  RuleBase.getInstance().newWorkingMemory();
            workingmemory.setTargetRuleSetName(ruleSetId);
            Map paramMap = workingmemory.getParamMap();
            resourceMap.put("_paramMap", paramMap);
            workingmemory.assertObject(paramMap);
            workingmemory.assertObject(resourceMap);

            // The input map is renamed and asserted again for each pair, so later pairs see keys
            // renamed and values set by earlier ones.
            paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);
            workingmemory.assertObject(inputValueMap);
            resourceMap.put("_ruleId", ruleid);
            resourceMap.put("_valueMap", inputValueMap);

            try {
                workingmemory.setTargetRuleName(ruleid);
                workingmemory.fireAllRulesM();

            } catch (Exception e) {
                // A run failure becomes TransException "SF20009" with the trans id; if the handler
                // returns, the loop continues with the next pair, while an exception from the
                // handler leaves the method.
                TransException ne = null;
                if (e instanceof RuleException) {
                    RuleException re = (RuleException)e;
                    re.setRuleSetId(ruleSetId);
                    re.setRuleId(ruleid);
                    ne = new TransException("SF20009", e);
                } else {
                    UnKnownRuleException ne1 = new UnKnownRuleException("SF20010", e);
                    ne1.setRuleSetId(ruleSetId);
                    ne1.setRuleId(ruleid);
                    ne = new TransException("SF20009", ne1);
                }
                ne.setTransId(transid);
                excpHandler.handleException(ne);
            }

        }
        // Cleanup happens once, after the loop, and only when no exception left it; the asserted
        // map is not retracted.
        excpHandler.destroy(inputValueMap);
        resourceMap.remove("_valueMap");
        return inputValueMap;
    }

    /**
     * Same pair walk as fireTargetTrans, but stores the connection before each run and calls
     * destroy and removes "_valueMap" after every pair, including one that fails validation.
     */
    public Map fireTargetTransWithConnection(String transid, Map inputValueMap
            , Connection conn ) throws Exception{
        if (log.isDebugEnabled())
            log.debug("fireTargetTransWithConnection,transid="+transid);
        TransConfig trans = RuleBase.getInstance().findTransById(transid);
        if (trans == null)
            throw new Exception("未找到相应的交易设置,transid="+transid);
        resourceMap.put("_transid", transid);
        String rulesetid = "";
        String ruleid = "";
        List<String> rules = trans.getRules();
        String[] temp = null;
        int size = rules.size();
        for (int i = 0; i < size; i++) {
            temp = rules.get(i).split(":");
            if (temp.length == 2) {
                rulesetid = temp[0];
                ruleid = temp[1];
            }
            ruleSetId = rulesetid.toUpperCase();
            try {
                this.checkValid(ruleid);
            } catch (ShuffleException e) {
                TransException ne = null;
                if (e instanceof RuleException) {
                    RuleException re = (RuleException)e;
                    re.setRuleSetId(ruleSetId);
                    re.setRuleId(ruleid);
                    ne = new TransException("SF20008", e);
                } else {
                    UnKnownRuleException ne1 = new UnKnownRuleException("SF20010", e);
                    ne1.setRuleSetId(ruleSetId);
                    ne1.setRuleId(ruleid);
                    ne = new TransException("SF20008", ne1);
                }
                ne.setTransId(transid);
                excpHandler.handleException(ne);
                excpHandler.destroy(inputValueMap);
                continue;
            }

            //规则集ID放到工作内存中
            resourceMap.put("_ruleSetId", ruleSetId);
            workingmemory =  RuleBase.getInstance().newWorkingMemory();
            workingmemory.setTargetRuleSetName(ruleSetId);
            Map paramMap = workingmemory.getParamMap();
            resourceMap.put("_paramMap", paramMap);
            workingmemory.assertObject(paramMap);
            workingmemory.assertObject(resourceMap);

            paramAliasMapping(workingmemory.getParamAliasMap(), inputValueMap);
            workingmemory.assertObject(inputValueMap);
            resourceMap.put("_ruleId", ruleid);
            resourceMap.put("_valueMap", inputValueMap);
            //对交易规则只设置一个目标规则
            workingmemory.setTargetRuleName(ruleid);

            try {
                if (conn != null) {
                    resourceMap.put("_connection", conn);
                }
                workingmemory.fireAllRulesM();
            } catch (Exception e) {
                TransException ne = null;
                if (e instanceof RuleException) {
                    RuleException re = (RuleException)e;
                    re.setRuleSetId(ruleSetId);
                    re.setRuleId(ruleid);
                    ne = new TransException("SF20009", e);
                } else {
                    UnKnownRuleException ne1 = new UnKnownRuleException("SF20010", e);
                    ne1.setRuleSetId(ruleSetId);
                    ne1.setRuleId(ruleid);
                    ne = new TransException("SF20009", ne1);
                }
                ne.setTransId(transid);
                excpHandler.handleException(ne);
            } finally {
                // Runs after each pair whether it succeeded or failed, so "_valueMap" never
                // carries into the next pair.
                resourceMap.remove("_valueMap");
                excpHandler.destroy(inputValueMap);
            }
        }
        return inputValueMap;
    }

    /**
     * 按照决策流规则则ID进行调用
     */
    public Map fireTargetDecisionFlow(String flowId, Map inputValueMap) throws Exception{
        // Delegates the whole run to DecisionFlowFirer with the SIMPLE_TEST option. On failure the
        // handler gets the exception and the input map is returned; destroy runs on both paths,
        // and an exception from the handler still leaves the method.
        if (log.isDebugEnabled())
            log.debug("fireTargetDecisionFlow,flowId="+flowId);
        try {
            return DecisionFlowFirer.fire(flowId, inputValueMap, FirerOptions.SIMPLE_TEST);
        } catch (Exception e) {
            excpHandler.handleException(e);
            return inputValueMap;
        } finally {
            excpHandler.destroy(inputValueMap);
        }
    }

    /**
     * 设置规则执行异常处理器
     */
    public void setExceptionHandler(ShuffleExceptionHandler handler) {
        // Field and resource-map entry are updated together so the fire methods and anything
        // reading the errorHandler key use the same handler. A null handler is rejected by the
        // map's put after the field has already been replaced.
        excpHandler = handler;
        resourceMap.put(errorHandler, handler);
    }

    /**
     * 获得当前执行的规则集中参数信息
     */
    public List getParamList() {
        // Copies the values of the working memory's parameter map into a new list in the map's
        // iteration order; each value is cast to RulesParameter, so any other type raises
        // ClassCastException.
        Map paramMap = workingmemory.getParamMap();
        List paramList = new ArrayList();
        Iterator iterator = paramMap.values().iterator();
        while (iterator.hasNext()) {
            RulesParameter aParam = (RulesParameter)iterator.next();
            paramList.add(aParam);
        }

        return paramList;
    }

    public Map getParamMap() {
        return workingmemory.getParamMap();
    }

    /**
     * Checks the current ruleSetId field in four steps, each throwing RuleNotFoundException with
     * its own code: "SF20001" set missing, "SF20002" rule not in the set, "SF20003" run status not
     * 0, "SF20004" set past its expiry date. The steps run in this order, so a missing rule is
     * reported before its status or the set's expiry is read.
     */
    private boolean checkValid(String ruleId) throws RuleNotFoundException {
        RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId);
        if (ruleSet == null) {
            String info = new StringBuilder("fireTargetRules,ruleSetId=").append(ruleSetId).append(";ruleId=").append(ruleId)
                .append(" 对应的规则集不存在，直接返回不执行规则调用！").toString();
            if (log.isWarnEnabled())
            log.warn(info);
            RuleNotFoundException e = new RuleNotFoundException("SF20001");
            e.setRuleSetId(ruleSetId);
            throw e;
        }
        if (!ruleSet.containsRule(ruleId)) {
            String info = new StringBuilder("fireTargetRules,ruleSetId=").append(ruleSetId)
            .append(";ruleId=").append(ruleId).append(" 中不存在规则Id为")
            .append(ruleId).append(" 的规则，直接返回不执行规则调用！").toString();
            if (log.isWarnEnabled())
                log.warn(info);
            RuleNotFoundException e = new RuleNotFoundException("SF20002");
            e.setRuleSetId(ruleSetId);
            e.setRuleId(ruleId);
            throw e;
        }
        // Only run status 0 counts as enabled; any other value stops the call.
        if (ruleSet.getRule(ruleId).runStatus != 0) {
            String info = new StringBuilder("fireTargetRules,ruleSetId=").append(ruleSetId).append(";ruleId=").append(ruleId).append(" 状态不是启用状态0，直接返回不执行规则调用！").toString();
            if (log.isWarnEnabled())
            log.warn(info);
            RuleNotFoundException e = new RuleNotFoundException("SF20003");
            e.setRuleSetId(ruleSetId);
            e.setRuleId(ruleId);
            throw e;
        }

        if (isPassExpiryDate(ruleSet)) {
            String info = new StringBuilder("fireTargetRules,ruleSetId="+resourceMap.get("_ruleSetId")+";ruleId="+resourceMap.get("_ruleId")+" 规则集已经过期，直接返回不执行规则调用！").toString();
            if (log.isWarnEnabled())
            log.warn(info);
            RuleNotFoundException e = new RuleNotFoundException("SF20004");
            e.setRuleSetId(ruleSetId);
            e.setRuleId(ruleId);
            throw e;
        }
        return true;
    }


    // 将输入参数中的别名键替换为对应的参数名
    private void paramAliasMapping(Map paramAliasMap, Map inputValueMap) {
        // Matching keys are collected first and replaced afterwards, because removing and adding
        // keys while iterating the key set would break the iteration for standard maps. With
        // aliases {"amt" -> "loanAmount"}, input {"amt": 100} becomes {"loanAmount": 100}; a value
        // already under "loanAmount" is overwritten. Keys are cast to String, so non-String keys
        // raise ClassCastException.
        List replaceList = new ArrayList();
        Iterator iterator = inputValueMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            if (paramAliasMap.containsKey(key)) {
                replaceList.add(key);
            }
        }
        for (int i = 0; i < replaceList.size(); i++) {
            String key = (String)replaceList.get(i);
            Object obj = inputValueMap.get(key);
            inputValueMap.remove(key);
            inputValueMap.put(paramAliasMap.get(key), obj);
        }
    }


    /**
     * A null or blank expiry date means the set never expires. Otherwise the date is parsed with
     * DateUtils.parseDayFormat and the set counts as expired only when that date lies strictly
     * before the current instant.
     */
    private boolean isPassExpiryDate(RuleSet ruleSet){

        boolean result =false;

        try {

            String time = ruleSet.expiryDate;
            if (time == null || time.trim().length() ==0){
                return false;
            }

            Date expiryDate = DateUtils.parseDayFormat(time);
            Date nowDate = new Date();

            if (expiryDate.before(nowDate)){
                result =true;
            }else{
                result =false;
            }

        } catch (ParseException e) {
            log.error("时间格式错误!");
            e.printStackTrace();
        }

        return result;
    }
}

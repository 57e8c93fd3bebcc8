/*
 * Runs one rule of a loaded rule set against a map of input values and returns the resulting
 * values. fire first validates the set and rule through checkValid, and a failure there goes to
 * one shared exception handler. It then renames aliased input keys, bundles the ids, handler,
 * parameter definitions and values into a resource map, and hands them to RuleCaller. Finally
 * postProcess filters the value map according to FirerOptions. The KEY_ and ERROR_HANDLER
 * constants are the keys that other code, such as RuntimeExceptionHandler, reads back from that
 * resource map.
 */
package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.exception.RuleNotFoundException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandler;
import com.obmerex.shuffle.exception.handle.ShuffleExceptionHandlerFactory;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.upgrade.runner.RuleCaller;
import com.obmerex.shuffle.util.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleFirer {
	private static final Logger logger = LoggerFactory.getLogger(ContextConstants.class);
	public static final String ERROR_HANDLER = "异常处理器";
	public static final String ERROR_MESSAGE = "异常信息";
	public static final String KEY_RULESETID = "_ruleSetId";
	public static final String KEY_RULEID = "_ruleId";
	public static final String KEY_PARAMMAP = "_paramMap";
	public static final String KEY_VALUEMAP = "_valueMap";
	/**
	 * A single handler instance is created when the class loads; every fire call shares it and
	 * puts it into its resource map.
	 */
	private static ShuffleExceptionHandler excpHandler = ShuffleExceptionHandlerFactory.getInstance()
			.getNewExceptionHandler();

	private RuleFirer() {
	}

	/**
	 * 触发指定规则集中指定Id的规则 如果规则校验通过，则返回输出参数的Map;否则抛出异常<br>
	 */
	public static Map<String, Object> fire(String ruleSetId, String ruleId, Map<String, Object> inputMap)
			throws ShuffleException {
		return fire(ruleSetId, ruleId, inputMap, new FirerOptions());
	}

	/**
	 * 触发指定规则集中指定Id的规则 如果规则校验通过，则返回输出参数的Map;否则抛出异常<br>
	 */
	public static Map<String, Object> fire(String ruleSetId, String ruleId, Map<String, Object> inputMap,
			FirerOptions options) throws ShuffleException {
		try {
			checkValid(ruleSetId, ruleId);
		} catch (RuleNotFoundException e) {
			excpHandler.handleException(e);
		}
		// 配置参数转换

		RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId);
		Map<String, Object> valueMap = inputMap;
		// Internal calls pass inputMap through unchanged, so RuleCaller works on the caller's own
		// map. External calls get a new map in which alias keys are renamed to parameter names.
		if (!options.isInternalCall())
			valueMap = paramAliasMapping(ruleSet.paramAliasMap, inputMap);

		Map<String, RulesParameter> paramMap = ruleSet.paramMap;

		Map<Object, Object> resourceMap = new HashMap<Object, Object>();

		resourceMap.put(KEY_RULESETID, ruleSetId);
		resourceMap.put(KEY_RULEID, ruleId);
		resourceMap.put(ERROR_HANDLER, excpHandler);
		resourceMap.put(KEY_PARAMMAP, paramMap);
		resourceMap.put(KEY_VALUEMAP, valueMap);

		RuleCaller.call(ruleId, valueMap, paramMap, resourceMap);

		return postProcess(paramMap, valueMap, options);
	}

	static Map<String, Object> postProcess(Map<String, RulesParameter> paramMap, Map<String, Object> valueMap,
			FirerOptions options) {
		// Filtering happens only for external calls with post-processing enabled; otherwise the
		// whole value map is returned as is. Type 0 parameters are copied only when remainTemp is
		// set, type 2 parameters are always copied, and every other type is dropped; null values
		// are never copied. Example: a type 2 parameter named amt with alias AMT and value 5 comes
		// out as AMT=5 when useAlias is set, otherwise as amt=5.
		if (!options.isInternalCall() && options.isPostProcess()) {
			Iterator<RulesParameter> it = paramMap.values().iterator();
			Map<String, Object> outputMap = new HashMap<String, Object>();
			RulesParameter p = null;
			boolean remainTemp = options.isRemainTemp();
			boolean useAlias = options.isUseAlias();
			Object value = null;
			while (it.hasNext()) {
				p = it.next();
				switch (p.paramType) {
				case 0: {
					value = valueMap.get(p.name);
					if (value != null && remainTemp) {
						outputMap.put(useAlias && p.alias != null ? p.alias : p.name, value);
					}
					break;
				}
				case 2: {
					value = valueMap.get(p.name);
					if (value != null) {
						outputMap.put(useAlias && p.alias != null ? p.alias : p.name, value);
					}
					break;
				}
				default: {
				}
				}
			}
			if (options.isPrintTrace()) {
				// The trace key is written even when valueMap holds no trace, and then it carries
				// a null value.
				outputMap.put("_ruleCallTrace_", valueMap.get("_ruleCallTrace_"));
			}
			return outputMap;
		}
		return valueMap;
	}

	/**
	 * Runs the checks in a fixed order and throws on the first failure, after logging a warning:
	 * missing rule set gives SF20001, missing rule gives SF20002, a runStatus other than 0 gives
	 * SF20003, and an expired set gives SF20004. It returns true only when none of these apply.
	 */
	private static boolean checkValid(String ruleSetId, String ruleId) throws RuleNotFoundException {
		RuleSet ruleSet = RuleBase.getInstance().getRuleSet(ruleSetId);
		String info = "";
		if (ruleSet == null) {
			info = "fireTargetRules,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId + " 对应的规则集不存在，直接返回不执行规则调用！";
			logger.warn(info);
			RuleNotFoundException e = new RuleNotFoundException("SF20001");
			e.setRuleSetId(ruleSetId);
			throw e;
		} else if (!ruleSet.containsRule(ruleId)) {
			info = "fireTargetRules,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId + " 中不存在规则Id为" + ruleId
					+ " 的规则，直接返回不执行规则调用！";
			logger.warn(info);
			RuleNotFoundException e = new RuleNotFoundException("SF20002");
			e.setRuleSetId(ruleSetId);
			e.setRuleId(ruleId);
			throw e;
		} else {
			if (ruleSet.getRule(ruleId).runStatus != 0) {
				info = "fireTargetRules,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId + " 状态不是启用状态0，直接返回不执行规则调用！";
				logger.warn(info);
				RuleNotFoundException e = new RuleNotFoundException("SF20003");
				e.setRuleSetId(ruleSetId);
				e.setRuleId(ruleId);
				throw e;
			}
		}
		if (isPassExpiryDate(ruleSet)) {
			info = "fireTargetRules,ruleSetId=" + ruleSetId + ";ruleId=" + ruleId + " 规则集已经过期，直接返回不执行规则调用！";
			logger.warn(info);
			RuleNotFoundException e = new RuleNotFoundException("SF20004");
			e.setRuleSetId(ruleSetId);
			e.setRuleId(ruleId);
			throw e;
		}
		return true;
	}

	/**
	 * 判断规则集的过期时间是否早于当前时间<br>
	 * 如果已过期则返回true，否则返回false
	 */
	private static boolean isPassExpiryDate(RuleSet ruleSet) {
		boolean result = false;
		try {
			String time = ruleSet.expiryDate;
			// A null or blank expiryDate means the set never expires. A ParseException from
			// DateUtils is logged and the set is also treated as not expired.
			if (time != null && time.trim().length() != 0) {
				Date expiryDate = DateUtils.parseDayFormat(time);
				Date nowDate = new Date();
				if (expiryDate.before(nowDate))
					result = true;
				else
					result = false;
			}
		} catch (ParseException e) {
			logger.error("时间格式错误!", e);
		}
		return result;
	}

	/**
	 * Keys found in paramAliasMap are renamed to the mapped parameter name, other keys are kept,
	 * and values pass through unchanged. If an alias and its target name are both present, both
	 * entries write the same key, and whichever the iteration reaches last wins.
	 */
	static Map<String, Object> paramAliasMapping(Map<String, String> paramAliasMap, Map<String, Object> inputValueMap) {
		Map<String, Object> valueMap = new HashMap<String, Object>(inputValueMap.size());
		Iterator<Map.Entry<String, Object>> it = inputValueMap.entrySet().iterator();
		Map.Entry<String, Object> entry = null;
		String paramName = null;
		while (it.hasNext()) {
			entry = it.next();
			paramName = paramAliasMap.get(entry.getKey());
			if (paramName != null) {
				valueMap.put(paramName, entry.getValue());
			} else {
				valueMap.put(entry.getKey(), entry.getValue());
			}
		}
		return valueMap;
	}

}

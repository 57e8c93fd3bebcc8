/*
 * Implements the web service by turning a ParamUnit array into a map, handing it to a
 * RuleSetInstance and turning the returned map back into a ParamUnit array. fireTargetRule builds
 * the engine with the given rule set id, while fireTargetTrans builds it with no argument. Both
 * reject a blank id with IllegalArgumentException, and both print the stack trace of an engine
 * failure before wrapping and rethrowing it.
 */
package com.obmerex.shuffle.service;

import com.obmerex.shuffle.upgrade.RuleSetInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@WebService
public class ShuffleServiceImple implements ShuffleService {

	private final static Log log = LogFactory.getLog(ShuffleServiceImple.class);
	
	@Override
	public ParamUnit[] fireTargetRule(InputParamUnit input) {
		String ruleSetId = input.getRuleSetId();
		String ruleId = input.getRuleId();
		
		/*参数校验*/
		if (isBlank(ruleSetId)) {
			throw new IllegalArgumentException("规则集id为空");
		}
		if (isBlank(ruleId)) {
			throw new IllegalArgumentException("规则id为空");
		}

		/*入参转换存入Map*/
		Map<String, Object> param = new HashMap<String, Object>();
		ParamUnit [] units = input.getParams();
		// A null params array throws NullPointerException here. When a parameter name appears
		// twice, the later value overwrites the earlier one in the map.
		int length = units.length;
		for (int i = 0; i < length; i++){
			param.put(units[i].getParamNm(), units[i].getParamVal());
		}
		List<ParamUnit> list = new ArrayList<ParamUnit>();
		RuleSetInstance engin = new RuleSetInstance(ruleSetId);
		// Engine errors are printed and then rethrown to the caller, so no partial result
		// is returned when a failure happens partway.
		try {
			Map result = engin.fireTargetRules(ruleId, param);
			Iterator it = result.entrySet().iterator();
			Map.Entry entry = null;
			while (it.hasNext()) {
				entry = (Map.Entry) it.next();
				ParamUnit u = new ParamUnit();
				u.setParamNm((String) entry.getKey());
				// Each value is turned into a string with toString, so any object the engine
				// returns becomes text; a null value stays null.
				u.setParamVal(entry.getValue() == null ? null : entry.getValue().toString());
				list.add(u);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("调用规则异常", e);
		}
		return list.toArray(new ParamUnit[0]);		
	}
	
	@Override
	public ParamUnit[] fireTargetTrans(String transId, ParamUnit[] inputParams) throws Exception {
		List<ParamUnit> list = new ArrayList<ParamUnit>();
		try {
			// Unlike fireTargetRule, this check sits inside the try, so a blank id reaches the
			// caller wrapped in the generic Exception rather than as a bare
			// IllegalArgumentException.
			if (isBlank(transId)) {
				throw new IllegalArgumentException("交易id为空");
			}
			Map<String, String> param = new HashMap<String, String>();
			int length = inputParams.length;
			for (int i = 0; i < length; i++){
				param.put(inputParams[i].getParamNm(), inputParams[i].getParamVal());
			}
			RuleSetInstance instance = new RuleSetInstance();			
			Map<String, Object> outputMap = instance.fireTargetTrans(transId, param);
			Iterator it = outputMap.entrySet().iterator();
			Map.Entry entry = null;
			while(it.hasNext()){
				entry = (Map.Entry)it.next();
				ParamUnit u = new ParamUnit();
				u.setParamNm((String)entry.getKey());
				u.setParamVal(entry.getValue() == null ? null : entry.getValue().toString());
				list.add(u);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("调用交易异常", e);
		}
		return list.toArray(new ParamUnit[0]);		
	}
	
	@Override
	public String test() {
		return "success";
	}

	/**
	 * Only space characters are removed before the test. For example, "   " gives true, but "\t"
	 * gives false because tabs and newlines are kept.
	 */
	private boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		str = str.replaceAll(" ", "");
		if (str.equals("")) {
			return true;
		}
		return false;
	}
}

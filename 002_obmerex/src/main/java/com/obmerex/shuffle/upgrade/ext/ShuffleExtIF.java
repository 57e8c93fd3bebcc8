/*
 * Contract for extensions the factory calls by class name, given parameter definitions, shared
 * resources and current values, returning any result.
 */
package com.obmerex.shuffle.upgrade.ext;

import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.Map;

public interface ShuffleExtIF {

	public Object doExecute(Map<String, RulesParameter> paramMap,
			Map<Object, Object> resourceMap, Map<String, Object> valueMap)
			throws ShuffleException;

}

/*
 * Base of every formula node: translate renders the node as source text, and getValue evaluates it
 * directly against the value, parameter and resource maps.
 */
package com.obmerex.shuffle.upgrade.complier.unit.logic;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;
import com.obmerex.shuffle.upgrade.runner.CalcResult;

import java.util.Map;

public abstract class Statment {
	public abstract StringBuffer translate() throws ComplieException;

	public abstract CalcResult getValue(Map<String, Object> valueMap, Map<String, RulesParameter> paramMap,
			Map<Object, Object> resourceMap) throws ShuffleException;
}

/*
 * Fires the demo score rule with the trace option on and reads back the list of RuleInfo stored in
 * the result. It then calls TraceUtils.trace directly for an unknown rule set to check that
 * nothing is written.
 */
package com.obmerex.shuffle.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.upgrade.FirerOptions;
import com.obmerex.shuffle.upgrade.RuleFirer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TraceUtilsTest {

	@Test
	public void printTraceReturnsTheRulesCalled() throws Exception {
		EngineSupport.ruleBase();
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("age", 20);
		input.put("income", "1000");
		FirerOptions options = new FirerOptions();
		options.setPrintTrace(true);
		// The trace comes back inside the result map under this key, so the cast is unchecked.
		List<RuleInfo> trace = (List<RuleInfo>) RuleFirer.fire("demo", "score", input, options).get("_ruleCallTrace_");
		// Exactly one entry, for score itself.
		assertEquals(1, trace.size());
		assertEquals("score", trace.get(0).getId());
		assertEquals("额度计算", trace.get(0).getName());
		assertEquals("demo", trace.get(0).getRuleSetId());

		// 规则集不存在时不记录轨迹
		Map<String, Object> valueMap = new HashMap<String, Object>();
		TraceUtils.trace("nosuchset", "score", valueMap);
		// An unknown rule set leaves the value map unchanged, so the key stays absent.
		assertNull(valueMap.get("_ruleCallTrace_"));
	}
}

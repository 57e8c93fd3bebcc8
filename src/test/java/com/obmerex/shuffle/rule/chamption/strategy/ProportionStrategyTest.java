/*
 * Checks the edges of proportion-based choice between a champion and one challenger. A 100%/0%
 * split, written with or without the percent sign, must pick the same rule on all 2001 calls.
 * WeightRandom must never return an index whose weight is zero.
 */
package com.obmerex.shuffle.rule.chamption.strategy;

import static org.junit.Assert.assertEquals;

import com.obmerex.shuffle.rule.chamption.RuleFlowContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 0%与100%的边界: 权重为0的规则从不被选中, 100%的规则总被选中
 */
public class ProportionStrategyTest {

	private static String pickMany(String champion, String challenger) {
		// The three strings are a rule set id, a flow id and a node id. The config maps each rule
		// id to its share.
		RuleFlowContext context = new RuleFlowContext("rs", "flow", "n1");
		context.setChamptionId("champ");
		context.setChallengerList(new ArrayList<String>(Arrays.asList("challenger")));
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("champ", champion);
		config.put("challenger", challenger);
		context.setConfig(config);
		ProportionStrategy strategy = new ProportionStrategy();
		// One pick, then 2000 repeats that must all match it. Any real chance of picking the other
		// rule would almost surely show up.
		String first = strategy.getDecsRule(context);
		for (int i = 0; i < 2000; i++) {
			assertEquals(first, strategy.getDecsRule(context));
		}
		return first;
	}

	@Test
	public void championAtHundredPercentAlwaysRuns() {
		assertEquals("champ", pickMany("100%", "0%"));
	}

	@Test
	public void championAtZeroPercentNeverRuns() {
		// Plain numbers without "%" are also accepted as shares.
		assertEquals("challenger", pickMany("0", "100"));
	}

	@Test
	public void weightRandomNeverPicksZeroWeights() {
		WeightRandom random = new WeightRandom();
		List<Double> weights = Arrays.asList(0d, 100d, 0d);
		for (int i = 0; i < 2000; i++) {
			assertEquals(1, random.getWeightRandom(weights));
		}
		// When every weight is zero the result is index 0.
		assertEquals(0, random.getWeightRandom(Arrays.asList(0d, 0d)));
	}
}

/*
 * Picks the champion rule or one of its challengers at random, weighted by the percentage given
 * for each rule in the context's config map. The rule list and weights are built on the first call
 * only and reused for every later call, whatever context is passed. An empty or null champion id
 * leaves the list unset, and then the context's champion id is returned.
 */
package com.obmerex.shuffle.rule.chamption.strategy;

import com.obmerex.shuffle.rule.chamption.RuleFlowContext;
import com.obmerex.shuffle.rule.chamption.interfaces.OpStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProportionStrategy implements OpStrategy {

	private List<Double> ruleWeightList;
	private List<String> ruleList;
	boolean finited = false;
	private WeightRandom random = null;

	@Override
	public String getDecsRule(RuleFlowContext context) {

		if (!finited) {
			random = new WeightRandom();
			//获取冠军规则
			String champRule = context.getChamptionId();
			//挑战者规则
			if(champRule==null||champRule.equals("")){
				
			}else{
				ruleList = new ArrayList<String>();
				ruleList.add(champRule);
				List<String> challengerList = context.getChallengers();
				ruleWeightList = new ArrayList<Double>();
				ruleList.addAll(challengerList);
				Map<String, String> configMap = context.getConfigMap();
				for (int i = 0; i < ruleList.size(); i++) {
					String percentStr = configMap.get(ruleList.get(i));

					if (percentStr != null) {
						// Strips everything except digits and dots, so "30%" becomes "30" and
						// parses to 30.0; a value with no digits or dots left, or one missing from
						// the map, gives weight 0.
						percentStr = percentStr.replaceAll("[^0-9.]", "");
						if (!percentStr.equals("")) {
							Double weight = Double
									.parseDouble(percentStr);
							ruleWeightList.add(weight);
						} else {
							ruleWeightList.add(new Double(0));
						}
					} else {
						ruleWeightList.add(new Double(0));
					}
				}
			}
			finited = true;
		}
		int index = -1;
		if(ruleList!=null){
			// Keeps drawing until the draw gives a non-negative index. With all weights zero the
			// draw returns 0, which selects the champion.
			while (index < (int) 0) {
				index = random.getWeightRandom(ruleWeightList);
			}
			return ruleList.get(index);
		}
		return context.getChamptionId();
	}
}

/*
 * Picks the rule to run by weighted random choice between the champion and its challengers. The
 * first call builds the rule list and weights from its context, and every later call reuses them.
 */
package com.obmerex.shuffle.rule.chamption.strategy;

import com.obmerex.shuffle.rule.chamption.RuleFlowContext;
import com.obmerex.shuffle.rule.chamption.interfaces.OpStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按权重或比例分配挑战者的执行概率
 * 
 *         
 */

public class ProportionStrategy implements OpStrategy {
	/**
	 * 规则的权重
	 */
	private List<Double> ruleWeightList;

	/**
	 * 
	 * 规则列表 0为冠军规则， 1 ~ n-1为挑战者规则
	 */
	private List<String> ruleList;

	/**
	 * 是否已经初始化
	 */
	boolean finited = false;

	private WeightRandom random = null;

	@Override
	public String getDecsRule(RuleFlowContext context) {
		if (!finited) {
			random = new WeightRandom();
			String champRule = context.getChamptionId();
			// With no champion id the lists stay null, initialisation is still marked done, and
			// every call returns the context's champion id.
			if (champRule != null && !champRule.equals("")) {
				ruleList = new ArrayList<String>();
				ruleList.add(champRule);
				List<String> challengerList = context.getChallengerList();
				ruleWeightList = new ArrayList<Double>();
				ruleList.addAll(challengerList);
				Map<String,String> configMap =(Map<String,String>)context.getConfig();
				for (int i = 0; i < ruleList.size(); i++) {
					// Weights are looked up in the config by rule id; a missing or digit-free
					// entry weighs 0.
					String percentStr = configMap.get(ruleList.get(i));
					if(percentStr != null){
					    // 处理类似‘50%’、‘50’、‘0.5’三种设置权重百分比方式
						percentStr = percentStr.replaceAll("[^0-9.]", "");
						if(!percentStr.equals("")){
							// Stripping everything but digits and dots turns "50%" into 50.0 while
							// "0.5" stays 0.5; values are not rescaled here.
							Double weight = Double.parseDouble(percentStr);
							ruleWeightList.add(weight);
						}else{
							ruleWeightList.add(new Double(0));
						}
					}else{
						ruleWeightList.add(new Double(0));
					}
				}
			}
			finited = true;
		}

		if (ruleList != null) {
			int index = -1;
			while (index < 0) {
				// Repeats until getWeightRandom yields a non-negative index.
				index = random.getWeightRandom(ruleWeightList);
			}
			return ruleList.get(index);
		} else {
			return context.getChamptionId();
		}

	}
}

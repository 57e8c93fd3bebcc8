/*
 * Chooses a list index at random, with chances proportional to the weights. The draw is compared
 * against running totals divided by the sum. For weights [70, 30] and a draw of 0.8, the first
 * ratio 0.7 fails, the second ratio 1.0 succeeds, and index 1 is returned.
 */
package com.obmerex.shuffle.rule.chamption.strategy;

import java.util.List;

class WeightRandom {
	/**
	 * 获取权值的和
	 * 
	 * @param weightArrays
	 * @return
	 */
	private Double weightArraySum(List<Double> weightArrays) {
		Double weightSum = new Double(0);
		for (Double weightValue : weightArrays) {
			weightSum = weightSum + weightValue;
		}
		return weightSum;
	}

	/**
	 * 按权值随机获取下标
	 * 
	 * @param weightArrays
	 * @return
	 */
	public int getWeightRandom(List<Double> weightArrays) {

		Double weightSum = weightArraySum(weightArrays);
		// A zero total would divide by zero below, so index 0 is returned instead.
		if (weightSum == 0) {
			return 0;
		}
		Double stepWeightSum = new Double(0);
		double random = Math.random();
		for (int i = 0; i < weightArrays.size(); i++) {
			stepWeightSum = stepWeightSum + weightArrays.get(i);
			if (random < stepWeightSum / weightSum) {
				return i;
			}
		}
		return -1;
	}
}

/*
 * Converts the string form of a formula's single argument into an uppercase Chinese money amount.
 * getValue evaluates the argument and hands its string to numberToCString. A null return, for an
 * unparsable number, keeps type code 6. Any other return, including err and err input, becomes a
 * string result with type code 2. numberToCString builds the integer part right to left in
 * four-digit groups, then appends jiao and fen.
 */
package com.obmerex.shuffle.formula.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.CFormula;
import com.obmerex.shuffle.formula.FormulaValue;

import java.math.BigDecimal;
import java.util.List;

/**
 * 数字转人民币中文大写
 * 
 */
public class ToChinessCurrencyStr extends Function {

	public FormulaValue getValue(List argList) throws FormulaException {

		FormulaValue stValue1;

		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 6;

		if (argList.size() != 1) {
			stResult.nDataType = 6;
		} else {

			stValue1 = ((CFormula) argList.get(0)).getValue();
			stResult.nDataType = 2;
			String chineseStr = numberToCString(stValue1.sStringValue());
			if (chineseStr != null) {
				stResult.sStringValue(chineseStr);
			} else {
				stResult.nDataType = 6;
			}

		}

		return stResult;
	}

	private String numberToCString(String number) {
		try {
			// Only parse success matters here. The string itself is then walked, so a sign or
			// exponent reaches the digit switch and yields err.
			new BigDecimal(number);
		} catch (NumberFormatException e) {
			return null;
		}
		String result = "";//返回字符串
		try {
			String value = number;//原字符
			int dotIndex;//.的位置         
			boolean bHasDot = false;//带小数                

			dotIndex = value.indexOf('.');
			if (dotIndex == -1)
				dotIndex = value.length();
			else
				bHasDot = true;
			String beforeDot = value.substring(0, dotIndex);
			beforeDot = beforeDot.trim();
			String afterDot = value.substring(dotIndex);

			//整数部分位数
			int i = 0;
			int len = 0;
			len = beforeDot.length();

			char[] unit = { '圆', '万', '亿', '万' };
			char cc = '0';		//当前字符
			char oldC = '3';	//之前的字符
			char[] subunit = { '拾', '佰', '仟' };
			//当前的单位位置
			int j = 0;
			int k = 0;
			//字符数字
			char dig = '0';
			//上次输入时是否有数字
			boolean oldHasN = false;
			//当前准备输入的是否为数字
			boolean hasN = false;
			//数字是否全为0
			boolean allZero = true;

			//初始化字符串
			result = unit[0] + result;
			// j is the place within a four-digit group and k indexes unit, so more than 16 integer
			// digits overrun unit and end in err input. Example: 1005 gives 伍圆, then 零 and 壹仟,
			// i.e. 壹仟零伍圆.
			for (i = 0; i < len; i++) {
				if (j == 0) {
					// At a new group, the last unit is dropped when the group just finished had no
					// digit and the new k is even, so an empty 万 group yields to 亿.
					if (i != 0) {
						if (hasN == false) {//本次不输入数字
							if (k % 2 == 0) {
								result = result.substring(1); //去货币单位
							}
						} else {
							if (oldC == '0') {//第二次出现
								result = '零' + result;
							}
						}
						result = unit[k] + result;
						oldHasN = hasN;
						hasN = false;
					}
				}

				cc = beforeDot.charAt(len - i - 1);
				// A single 零 marks a run of zeros between two nonzero digits of the same group.
				if (oldC == '0' && cc != oldC && hasN) {
					//初次出现
					result = '零' + result;
				}

				if (cc != '0') {
					if (j != 0) {
						result = subunit[j - 1] + result;
					}

					dig = '0';
					switch (cc) {
					case '0':
						break;
					case '1':
						dig = '壹';
						break;
					case '2':
						dig = '贰';
						break;
					case '3':
						dig = '叁';
						break;
					case '4':
						dig = '肆';
						break;
					case '5':
						dig = '伍';
						break;
					case '6':
						dig = '陆';
						break;
					case '7':
						dig = '柒';
						break;
					case '8':
						dig = '捌';
						break;
					case '9':
						dig = '玖';
						break;
					}

					if (dig == '0') {
						return "err";
					}

					hasN = true;
					allZero = false;
					result = dig + result;
				}

				oldC = cc;

				//单位控制
				++j;
				if (j == 4) {
					++k;
					j = 0;
				}

			} //整数处理完成

			if (allZero) {
				result = "零圆";
			} else {
				int bb = 0;
				// Strips the unit left by an empty top group, and one more if the group below it
				// was empty too.
				if (hasN == false) {
					bb++;
					if (oldHasN == false) //最后两个都为零时 去掉一次
						bb++;
				}
				if (bb != 0)
					result = result.substring(bb);	//去后一位单位
				if (result.charAt(0) == '零')	//去第一个零
					result = result.substring(1);
			}

			//小数部分
			if (bHasDot) {
				afterDot = afterDot.substring(1); //截距
				afterDot = afterDot.trim();
				len = afterDot.length();

				char[] corn = new char[2];
				char[] cornunit = { '角', '分' };
				dig = '0';
				// Only two fraction digits are read, without rounding. An empty fraction, as in
				// 5., throws here and returns err input.
				corn[0] = afterDot.charAt(0); //角
				if (len > 1)
					corn[1] = afterDot.charAt(1);//分         
				else
					corn[1] = '0';

				if (corn[0] == '0' && corn[1] == '0') { //无角分
					return result = result + '整';
				}

				// A zero integer part leaves only jiao and fen: 0.05 gives 伍分, while 1005.20 gives
				// 壹仟零伍圆贰角零分.
				if (allZero) {	// 仅有角分
					result = "";
				}
				for (i = 0; i < 2; i++) {
					char curchar = corn[i];
					switch (curchar) {
					case '0':
						dig = '零';
						break;
					case '1':
						dig = '壹';
						break;
					case '2':
						dig = '贰';
						break;
					case '3':
						dig = '叁';
						break;
					case '4':
						dig = '肆';
						break;
					case '5':
						dig = '伍';
						break;
					case '6':
						dig = '陆';
						break;
					case '7':
						dig = '柒';
						break;
					case '8':
						dig = '捌';
						break;
					case '9':
						dig = '玖';
						break;
					}
					if (dig == '0') {
						return "err";
					}

					result = result + dig;
					if (i == 0) {
						if (curchar != '0') {
							result += cornunit[0];
						} else {
							if (allZero)
								result = "";
						}
					}
					if (i == 1)
						result += cornunit[1];
				}
			} else { //无角分
				result = result + '整';
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "err input";
		}

		return result;
	}
}

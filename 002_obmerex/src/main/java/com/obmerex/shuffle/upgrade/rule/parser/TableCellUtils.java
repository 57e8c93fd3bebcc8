/*
 * Turns one rule-table cell into a condition expression over the parameter, written as "$name",
 * and picks the form from the cell's shape. A cell that already mentions the parameter is returned
 * as it is. Otherwise the parameter's valueType and the cell's brackets, operator prefix, quotes
 * or option list decide the output. Interval cells go through translateRegionCell, and option
 * lists are looked up in a dictionary built from the parameter's options.
 */
package com.obmerex.shuffle.upgrade.rule.parser;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableCellUtils {
	private final static Logger logger=LoggerFactory.getLogger(TableCellUtils.class);
	public static String translateCheckCell(RulesParameter parameter , String value) throws ShuffleException{
		// A cell already written as an expression, such as "$age > 3" for parameter age, skips
		// translation.
		if (value.contains("$"+parameter.name)){
			return value;
		}
		Map<String , String> options = paramOptions2Map(parameter);
		final String paramName = parameter.name;
		StringBuilder checkStatement = new StringBuilder();
		// For valueType 3, "是" and "否" become the true and false literals; any other text is
		// appended after " = " unchanged.
		if (parameter.valueType==3){
			if ("是".equals(value)){
				checkStatement.append("$").append(paramName).append(" = true ");
			}else if ("否".equals(value)){
				checkStatement.append("$").append(paramName).append(" = false ");
			}else{
				checkStatement.append("$").append(paramName).append(" = ").append(value);
			}
		}else if ((value.startsWith("(") || value.startsWith("[")) && (value.endsWith(")") || value.endsWith("]"))){
			checkStatement.append(translateRegionCell(paramName, value));
		}else if(value.startsWith("<") || value.startsWith(">")|| value.startsWith("=")|| value.startsWith("!=")){
			checkStatement.append("$").append(paramName).append(value);
		}
		else if(value.startsWith("'") && value.endsWith("'")){
			checkStatement.append("$").append(paramName).append(" = ").append(value);
		}else{
			// Items split on "、" are ORed together: with options mapping A to 1, "A、B" gives "($p
			// = '1' OR $p = 'B')".
			String[] option = value.split("、");
			checkStatement.append("(");
			for (int i=0 ; i<option.length ; i++) {
				String item = option[i];
				if (options.containsKey(item)){
					checkStatement.append("$").append(paramName).append(" = ").append("'").append(options.get(item)).append("'");
				}else{
					logger.debug("参数{}的字典项{}不存在，将作为字符串使用" , paramName , item);
					// Items starting with $ or @ are kept unquoted so they stay references rather
					// than string literals.
					if (isParamOrFunctionStr(item)){
						checkStatement.append("$").append(paramName).append(" = ").append(item);
					}else{
						checkStatement.append("$").append(paramName).append(" = ").append("'").append(item).append("'");
					}
				}
				if (i < option.length - 1){
					checkStatement.append(" OR ");
				}
			}
			checkStatement.append(")");
		}
		String retStr = checkStatement.toString();
		return retStr;
	}
	
	
	/**
	 * Splits on the first comma: the left bound is the text between the opening bracket and that
	 * comma, and the right bound is the text after it up to the closing bracket. "(" or ")" gives
	 * a strict comparison and "[" or "]" an inclusive one. Any failure, such as a cell with no
	 * comma, is rethrown as ComplieException SF00030 naming the cell.
	 */
	private static String translateRegionCell(String name,String value) throws ShuffleException{
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		try{
			String left = value.substring(1,value.indexOf(','));
			String right = value.substring(value.indexOf(',')+1, value.length() - 1);
			if (value.startsWith("(")){
				builder.append("$").append(name).append(" > ").append(left);
			}else{
				builder.append("$").append(name).append(" >= ").append(left);
			}
			builder.append(" and ");
			if (value.endsWith(")")){
				builder.append("$").append(name).append(" < ").append(right);
			}else{
				builder.append("$").append(name).append(" <= ").append(right);
			}
		}catch(Exception e){
			ComplieException ne = new ComplieException("SF00030");
			ne.setContent("区间表达式"+value + "不正确");
			throw ne;
		}
		builder.append(")");
		return builder.toString();
	}
	
	/**
	 * Builds an option key to value map; a null parameter or a null option list yields an empty
	 * map, so every item then falls back to the literal branches.
	 */
	private static Map<String , String> paramOptions2Map(RulesParameter parameter){
		final Map<String , String> result = new HashMap<String , String>();
		if (parameter == null || parameter.options == null){
			return result;
		}
		parameter.options.forEach(new Consumer<KeyValuePair>() {
			@Override
			public void accept(KeyValuePair t) {
				result.put(t.getKey(), t.getValue());
			}
		});
		return result;
	}
	
	public static boolean isParamOrFunctionStr(String str){
		return str.startsWith("$") || str.startsWith("@");
	}
}

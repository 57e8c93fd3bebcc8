/*
 * Runs one rule of the current rule set once for each element of a list argument. Each element is
 * a map whose keys are copied into the value map with a "T_" prefix. Any such key not yet in the
 * parameter map is registered as a temporary object parameter before the rule fires.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.upgrade.RuleSetInstance;
import com.obmerex.shuffle.upgrade.rule.RulesParameter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 全局函数@循环($规则ID，$循环对象)
 * $循环对象 : $循环对象要求是List类型，在该List中，每个元素是一个Map,
 * Map中的key在规则内部均是带T_前缀的，如“T_表达式表Id”
 */
public class LoopExecutor extends ExtendedFunction {
    @SuppressWarnings("unchecked")
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() != 2) {
            throw new FormulaException("全局函数@循环($规则ID，$循环对象)的参数个数非法!");
        }
        String ruleID = ((FormulaValue) argList.get(0)).sStringValue();

        Object loopObj = ((FormulaValue) argList.get(1)).getValue();
        if (loopObj instanceof List) {
            List list = (List) loopObj;
            String ruleSetId = this.getRuleSetId();
            // One instance serves every iteration, so all elements fire against the same rule set.
            RuleSetInstance instance = new RuleSetInstance(ruleSetId);

            Map paramMap = null;
            try {
                paramMap = this.getParamMap();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Iterator it = null;
            Map.Entry<String, Object> entry = null;
            String key = "";
            int size = list.size();
            for (int i = 0; i < size; i++) {
                try {
                    Map inputMap = this.getValueMap();
                    Map temp = (Map) list.get(i); // 当前循环体
                    it = temp.entrySet().iterator();
                    while (it.hasNext()) {
                        entry = (Map.Entry<String, Object>) it.next();
                        // An element {表达式表Id=5} reaches the rule as T_表达式表Id=5, matching the
                        // prefixed names the rule refers to.
                        key = "T_" + entry.getKey();
                        inputMap.put(key, entry.getValue());
                        if (!paramMap.containsKey(key)) {
                            RulesParameter newParam = new RulesParameter(key, "",
                                    "OBJECT", "TEMP");
                            paramMap.put(key, newParam);
                        }
                    }
                    instance.fireTargetRules(ruleID, inputMap);
                } catch (Exception e) {
                    // A failing element is printed and skipped, so the remaining elements still
                    // run.
                    e.printStackTrace();
                }
            }
            FormulaValue result = new FormulaValue();
            result.nDataType = 2;

            // The result is always the string "0" with type code 2, whatever the rules did.
            result.setValue("0");
            return result;
        } else {
            throw new FormulaException("全局函数@循环($规则ID，$循环对象)的传入参数【$循环对象】非法，循环只支持List类型!");
        }
    }
}

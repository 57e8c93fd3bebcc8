/*
 * Runs one rule of the current rule set by reflection. The rule set id is read from the resource
 * map under _ruleSetId and upper-cased to find the RuleSet in RuleBase, whose class is loaded with
 * RuleBase's class loader; the rule is a static method named by ruleId that takes three Maps. Rule
 * failures surface as ShuffleException, and the _ruleId entry in the resource map is put back
 * after the call.
 */
package com.obmerex.shuffle.upgrade.runner;

import com.obmerex.shuffle.exception.RuleException;
import com.obmerex.shuffle.exception.ShuffleException;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通过反射调用规则集中的规则
 */
public class RuleCaller {

    /** 日志记录对象 */
    private static final Log log = LogFactory.getLog(RuleCaller.class);

    /**
	 * 调用规则
	 * @param ruleId String 规则标识
     * @param valueMap Map 参数的值
     * @param paramMap Map 参数的定义
     * @param resourceMap Map 引擎资源
     * @throws ShuffleException 规则未找到或执行出错时抛出
     */
    public static void call(String ruleId, Map<Object, Object> valueMap, Map<Object, Object> paramMap, Map<Object, Object> resourceMap) throws ShuffleException {

        String ruleSetId = (String) resourceMap.get("_ruleSetId");

        RuleSet ruleSet = RuleBase.getInstance().getRuleSet(
            ruleSetId.toUpperCase());
        //换算为可以直接反射调用的类
        String className = ruleSet.classname;

        Method method = null;
        try {
            Class clazz = RuleBase.getInstance().getClassLoader().loadClass(className);
            // Any failure to load the class or find the method is printed and leaves method null,
            // which is reported below as SF20002.
            method = clazz.getMethod(ruleId, new Class[]{Map.class, Map.class, Map.class});
        } catch (Throwable e) {
        	e.printStackTrace();
        }

        if (method == null) {
            RuleException e = new RuleException("SF20002");
            e.setRuleSetId(ruleSetId);
            e.setRuleId(ruleId);

            throw e;
        } else {
            //通过反射调用
            String _ruleId = (String) resourceMap.get("_ruleId");
            try {
                // The target is null because the rule method is static; the arguments go in the
                // order paramMap, resourceMap, valueMap, which differs from the order of this
                // method's own parameters.
                method.invoke(null,
                              new Object[]{paramMap, resourceMap, valueMap});

             } catch (InvocationTargetException e) {
                // A ShuffleException raised inside the rule is rethrown as it is, keeping its own
                // error code; any other cause is logged and reported as SF20010.
                Throwable cause = e.getTargetException();
                if (cause instanceof ShuffleException) {
                    throw (ShuffleException) cause;
                } else {
                    log.error("异常：", e);
                    RuleException e1 = new RuleException("SF20010");
                    e1.setRuleSetId(ruleSetId);
                    e1.setRuleId(ruleId);
                    throw e1;
                }
             } catch (Throwable e) {
                 log.error("异常：", e);
                 RuleException e1 = new RuleException("SF20010");
                 e1.setRuleSetId(ruleSetId);
                 e1.setRuleId(ruleId);
                 throw e1;
            } finally {
                // The _ruleId read before the call is written back on every path, so a rule that
                // changes _ruleId does not alter it for the caller.
                resourceMap.put("_ruleId", _ruleId);
            }
        }
    }
}

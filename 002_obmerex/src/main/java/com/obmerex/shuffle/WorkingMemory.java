/*
 * Holds the facts for one rule run and dispatches them to public static rule methods in a class
 * loaded through the RuleBase's class loader. assertObject adds facts and keeps the two handle
 * maps and the ordered fact list in step. The target rule set, and optionally one rule, must be
 * set before fireAllRules or fireAllRulesM is called. Each rule is a boolean check method named
 * after the rule plus a matching name_Invoke action, and the action runs only when the check
 * returns true. The column and parameter getters read the same target rule set back from the
 * RuleBase.
 */
package com.obmerex.shuffle;

import com.obmerex.shuffle.exception.RuleException;
import com.obmerex.shuffle.exception.RuleSetException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.trace.TraceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 工作内存类, 用于维护工作对象空间
 */
public class WorkingMemory {

	private static final Log log = LogFactory.getLog(WorkingMemory.class);

	private RuleBase ruleBase;// 所引用的规则库

	/**
	 * Inverse of handles; the removal paths rely on both maps being updated together.
	 */
	private Map<FactHandle, Object> objects;// 句柄与对象映射集Map

	private Map<Object, FactHandle> handles;// 对象与句柄映射集Map

	/**
	 * Insertion order defines the argument positions when several facts are passed to one rule
	 * method.
	 */
	private List<Object> objs;// 当前工作对象链

	/**
	 * Last id issued; ids are never reused after a removal.
	 */
	private int handleid;// 句柄维护码

	/**
	 * After the setter runs, this holds the fully qualified class name, not the bare rule set
	 * name.
	 */
	private String targetRuleSetName = null;// 目标执行规则集名称

	private String targetRuleName = null;// 目标执行规则名称

	/**
	 * 工作内存的构造函数
	 * 
	 * @param ruleBase
	 *            当前所关联的规则集合空间
	 */
	public WorkingMemory(RuleBase ruleBase) {
		objects = new HashMap<FactHandle, Object>();
		handles = new HashMap<Object, FactHandle>();
		objs = new ArrayList<Object>();
		this.ruleBase = ruleBase;
		handleid = 0;
	}

	/**
	 * 将对象放入到内存空间中
	 * 
	 * @param object
	 *            将被压入内存空间的对象
	 * @return 对于该对象的句柄标识
	 */
	public FactHandle assertObject(final Object object) {
		// Lookup uses equals/hashCode, so asserting the same or an equal object again returns its
		// existing handle and adds no duplicate.
		FactHandle handle = handles.get(object);
		if (handle != null)
			return handle;
		// Pre-increment makes ids start at 1: the first asserted fact gets 1, the second gets 2.
		handle = new FactHandle(++handleid);
		objects.put(handle, object);
		handles.put(object, handle);
		objs.add(object);
		return handle;
	}

	/**
	 * 删除内存空间中的指定对象
	 * 
	 * @param handle
	 *            对象识别句柄
	 * @return 被删除对象
	 */
	public Object removeObject(final FactHandle handle) {
		// An unknown handle makes this return null; otherwise the reverse map entry and the first
		// equal list entry are removed too.
		final Object object = objects.remove(handle);
		handles.remove(object);
		objs.remove(object);
		return object;
	}

	/**
	 * 启动规则集中匹配的所有规则 该操作会对规则进行出发和执行
	 * 
	 * @throws Exception
	 */
	public void fireAllRules() throws Exception {

		if (objs.size() == 0)// 当前无工作对象 则不执行规则
			return;
		// A rule name only counts together with a rule set; with just a rule name set, neither
		// branch runs and nothing fires.
		if (targetRuleName != null && targetRuleSetName != null) { // 指定执行一条规则
			fireSpecialRule();
			return;
		}

		if (targetRuleSetName != null) {
			fireSpecialRules();
			return;
		}

	}

	/**
	 * 启动规则集中匹配的所有规则 该操作会对规则进行出发和执行 针对多个对象机型规则的校验和执行
	 * 
	 * @throws Exception
	 */
	public void fireAllRulesM() throws Exception {
		// Same dispatch as fireAllRules, but the chosen methods receive every fact as a Map
		// parameter instead of matching each fact's class.
		if (objs.size() == 0)// 当前无工作对象 则不执行规则
			return;
		if (targetRuleName != null && targetRuleSetName != null) { // 指定执行一条规则
			fireSpecialRuleM();
			return;
		}

		if (targetRuleSetName != null) {
			fireSpecialRulesM();
			return;
		}

	}

	/**
	 * 以反射的方式加载并运行指定的规则
	 * 
	 * @throws Exception
	 */
	private void fireSpecialRule() throws Exception {
		if (targetRuleSetName == null || targetRuleSetName.equals("")
				|| targetRuleName == null || targetRuleName.equals(""))
			return;
		Class<?> cls = ruleBase.getClassLoader().loadClass(targetRuleSetName);
		if (log.isDebugEnabled())
			log.debug("开始执行的目标规则集为：" + targetRuleSetName + ";目标规则名称为："
					+ targetRuleName);
		for (int k = 0; k < objs.size(); k++) {
			Object obj = objs.get(k);
			Method method;
			try {
				// getMethod needs the declared parameter type to equal the fact's runtime class
				// exactly; any lookup failure just skips this fact. For facts [A, B], rule(A) and
				// then rule(B) are tried.
				method = cls.getMethod(targetRuleName, obj.getClass());
			} catch (Exception e) {
				method = null;
			}
			if (method != null) {
				// Only a true check runs the action, and that lookup is unguarded, so a missing
				// _Invoke method throws.
				boolean b = (Boolean) method.invoke(null, obj);
				if (b) {
					method = cls.getMethod(targetRuleName + "_Invoke", obj
							.getClass());
					method.invoke(null, obj);
				}
			}
		}

		// With several facts, a form taking all of them in list order is tried as well, e.g.
		// rule(A, B) for facts [A, B].
		if (objs.size() > 1) {
			Class<?>[] clss = new Class[objs.size()];
			Object[] objss = objs.toArray();
			for (int k = 0; k < objs.size(); k++) {
				clss[k] = objs.get(k).getClass();
			}
			Method method;
			try {
				method = cls.getMethod(targetRuleName, clss);
			} catch (Exception e) {
				method = null;
			}
			if (method != null) {
				boolean b = (Boolean) method.invoke(null, objss);
				if (b) {
					method = cls.getMethod(targetRuleName + "_Invoke", clss);
					method.invoke(null, objss);
				}
			}

		}

	}

	/**
	 * 以反射的方式加载并运行指定的规则
	 * 
	 * @throws Exception
	 */
	private void fireSpecialRuleM() throws Exception {
		if (targetRuleSetName == null || targetRuleSetName.equals("")
				|| targetRuleName == null || targetRuleName.equals(""))
			return;
		Class<?> cls = null;
		try {
			cls = ruleBase.getClassLoader().loadClass(targetRuleSetName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			RuleSetException ne = new RuleSetException("SF20005", e);
			ne.setClassName(targetRuleSetName);
			throw ne;
		}
		// The rule must declare exactly as many Map parameters as there are facts.
		Class<?>[] clss = new Class[objs.size()];
		Object[] objss = objs.toArray();
		for (int k = 0; k < objs.size(); k++) {
			clss[k] = java.util.Map.class;
		}
		Method method;
		try {
			method = cls.getMethod(targetRuleName, clss);
		} catch (Throwable e) {

			RuleException ne = new RuleException("SF20006");

			throw ne;
		}

		if (method != null) {
			boolean b = false;
			try {
				// 支持trace打印功能
				Map resourceMap = (Map) objss[1];
				// Needs at least three facts: the second must be a Map holding _ruleSetId, and the
				// third is passed to TraceUtils before the check runs.
				String ruleSetId = (String)resourceMap.get("_ruleSetId");
				TraceUtils.trace(ruleSetId,targetRuleName,(Map)objss[2]);
				b = (Boolean) method.invoke(null, objss);
			} catch (InvocationTargetException e) {
				// Unwrapping lets the rule's own exception reach the caller; an Error is rethrown
				// as is because it cannot be cast to Exception.
				Throwable t = e.getTargetException();
				if (t instanceof Error)
					throw (Error) t;
				throw (Exception) t;
			}
			if (b) {
				try {
					// A true check without a matching _Invoke method becomes RuleException
					// SF20007, which carries the cause.
					method = cls.getMethod(targetRuleName + "_Invoke", clss);
				} catch (Throwable e) {

					RuleException ne = new RuleException("SF20007", e);

					throw ne;

				}
				method.invoke(null, objss);
			}
		}

	}

	/**
	 * 以反射的方式加载规则集中的所有规则类,并针对每个规则类加载其校验和执行方法
	 * 
	 * @throws Exception
	 */
	private void fireSpecialRules() throws Exception {
		if (targetRuleSetName == null || targetRuleSetName.equals(""))
			return;

		Class<?> cls = ruleBase.getClassLoader().loadClass(targetRuleSetName);
		if (log.isDebugEnabled())
			log.debug("开始执行的目标规则集为：" + targetRuleSetName);
		// getMethods returns the public methods, inherited ones included, in no defined order.
		// That order decides which rules run before an isolating rule stops the loop.
		Method[] methods = cls.getMethods();
		Rule rule;
		for (int k = 0; k < objs.size(); k++) {
			Object obj = objs.get(k);
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				// The single parameter must equal the fact's class exactly; a subtype or supertype
				// does not match.
				if (!method.getReturnType().getName().equals("boolean")
						|| method.getParameterTypes().length != 1
						|| method.getParameterTypes()[0] != obj.getClass())
					continue; // 如果返回类型非boolean或非单参数，即认定为非校验方法
				boolean b = (Boolean) method.invoke(null, obj);
				if (b) {
					String methodname = method.getName();
					method = method.getDeclaringClass().getMethod(
							methodname + "_Invoke", method.getParameterTypes());
					method.invoke(null, obj);
					String str = method.getDeclaringClass().getName();
					// Strips the 20-character "com.obmerex.shuffle." prefix, e.g.
					// "com.obmerex.shuffle.ABC" gives "ABC", the key used by getRuleSet.
					str = str.substring(20);

					// Rule metadata is looked up by the stripped class name and the check method's
					// name.
					rule = ruleBase.getRuleSet(str).getRule(methodname);
					// Isolation '1' stops trying further rules for the current fact only; the next
					// fact is still checked.
					if (rule.isolation == '1')
						break;
				}
			}
		}

		// An all-facts rule matches when its parameter count equals the fact count and each
		// declared type equals the fact's class at that position.
		if (objs.size() > 1) {
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (method.getReturnType().getName().equals("boolean")
						&& method.getParameterTypes().length == objs.size()) {
					boolean b = true;
					for (int k = 0; k < objs.size(); k++) {
						if (method.getParameterTypes()[k] != objs.get(k)
								.getClass()) {
							b = false;
							break;
						}

					}
					if (b) {
						b = (Boolean) method.invoke(null, objs.toArray());
						if (b) {
							String methodname = method.getName();
							method = method.getDeclaringClass().getMethod(
									methodname + "_Invoke",
									method.getParameterTypes());
							method.invoke(null, objs.toArray());

							String str = method.getDeclaringClass().getName();
							str = str.substring(20);
							rule = ruleBase.getRuleSet(str).getRule(
									methodname);
							// Here the break ends the whole scan, so no later all-facts rule runs.
							if (rule.isolation == '1')
								break;
						}
					}

				}
			}

		}

	}

	/**
	 * 以反射的方式加载规则集中的所有规则类,并针对每个规则类加载其校验和执行方法 针对多个对象机型校验和执行
	 * 
	 * @throws Exception
	 */
	private void fireSpecialRulesM() throws Exception {
		if (targetRuleSetName == null || targetRuleSetName.equals(""))
			return;
		Class<?> cls = ruleBase.getClassLoader().loadClass(targetRuleSetName);
		if (log.isDebugEnabled())
			log.debug("开始执行的目标规则集为：" + targetRuleSetName);
		Method[] methods = cls.getMethods();
		Rule rule;

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			// Names ending in _Invoke are excluded, so an action that returns boolean is not
			// treated as a check.
			if (method.getReturnType().getName().equals("boolean")
					&& method.getParameterTypes().length == objs.size()
					&& !method.getName().endsWith("_Invoke")) {
				boolean b = true;
				for (int k = 0; k < objs.size(); k++) {
					// With three facts, for example, only boolean rule(Map, Map, Map) qualifies.
					if (method.getParameterTypes()[k] != Map.class) {
						b = false;
						break;
					}

				}
				if (b) {
					// 规则常量按当前规则Id取值, 与RuleCaller一致
					((Map) objs.get(1)).put("_ruleId", method.getName());
					// Exceptions from the rule propagate wrapped in InvocationTargetException,
					// unlike in fireSpecialRuleM.
					b = (Boolean) method.invoke(null, objs.toArray());
					if (b) {
						String methodname = method.getName();
						method = method.getDeclaringClass().getMethod(
								methodname + "_Invoke", method.getParameterTypes());
						method.invoke(null, objs.toArray());
						String str = method.getDeclaringClass().getName();
						str = str.substring(20);
						rule = ruleBase.getRuleSet(str).getRule(
								methodname);
						// An isolating rule ends the scan of every remaining method.
						if (rule.isolation == '1')
							break;
					}
				}

			}
		}

	}

	/**
	 * 指定内存用目标执行的规则集名称
	 * 
	 * @param targetRuleSetName
	 *            String
	 */
	public void setTargetRuleSetName(String targetRuleSetName) {
		// The name must not be null; it is upper-cased and prefixed, e.g. "abc" becomes
		// "com.obmerex.shuffle.ABC".
		this.targetRuleSetName = "com.obmerex.shuffle."
				+ targetRuleSetName.toUpperCase();
	}

	/**
	 * 指定内存用目标执行的规则名称
	 * 
	 * @param targetRuleName
	 *            String
	 */
	public void setTargetRuleName(String targetRuleName) {
		this.targetRuleName = targetRuleName;
	}

	/**
	 * 判断指定规则集是否存在
	 * 
	 * @param targetRuleSetName
	 *            String
	 * @return boolean
	 */
	public boolean isTargetRuleSetNameExist(String targetRuleSetName) {
		// Takes the bare name without the package prefix and only upper-cases it, so "abc" looks
		// up "ABC"; a null name throws NullPointerException.
		if (this.ruleBase.getRuleSet(targetRuleSetName.toUpperCase()) == null)
			return false;
		return true;
	}

	/**
	 * 根据目标规则集得到表字段缓存名List
	 * 
	 * @return List
	 */
	public List getDBColumns() {

		// A fresh empty list is returned when no target is set or the rule set is unknown;
		// otherwise the rule set's own dbcolumns field is returned.
		List al = new ArrayList();
		if (targetRuleSetName == null || targetRuleSetName.equals(""))
			return al;
		// Drops the 20-character prefix that setTargetRuleSetName adds, giving the RuleBase key.
		String rulesetname = targetRuleSetName.substring(20);
		RuleSet ruleSet = ruleBase.getRuleSet(rulesetname);
		if (ruleSet == null)
			return al;
		return ruleSet.dbcolumns;

	}

	/**
	 * 根据目标规则集得到常量参数缓存名Map
	 * 
	 * @return Map
	 */
	public Map getParamMap() {
		// Fresh empty map when no target or rule set exists; otherwise the rule set's own
		// paramMap.
		Map newParamMap = new HashMap();

		if (targetRuleSetName == null || targetRuleSetName.equals(""))
			return newParamMap;
		String rulesetname = targetRuleSetName.substring(20);
		RuleSet ruleSet = ruleBase.getRuleSet(rulesetname);

		if (ruleSet == null)
			return newParamMap;

		return ruleSet.paramMap;
	}

	/**
	 * 根据目标规则集得到常量参数别名名缓存名Map
	 * 
	 * @return Map
	 */
	public Map getParamAliasMap() {
		Map newParamMap = new HashMap();

		if (targetRuleSetName == null || targetRuleSetName.equals(""))
			return newParamMap;
		// The same prefix stripping as getParamMap gives the lookup key.
		String rulesetname = targetRuleSetName.substring(20);
		RuleSet ruleSet = ruleBase.getRuleSet(rulesetname);

		if (ruleSet == null)
			return newParamMap;

		return ruleSet.paramAliasMap;
	}
}

/*
 * Keeps a set of fact objects and fires compiled rules against them by reflection. Facts are
 * deduplicated by equals/hashCode, and the order they were added decides the argument order in
 * rule calls. Rules are public static methods on a class loaded through the rule base's class
 * loader: a method returning boolean is the condition, and the method with the same name plus
 * "_Invoke" and the same parameters is the action, run only when the condition returns true. The
 * target rule set must be set before firing, and optionally a single rule; without a rule set
 * nothing runs. The M variants match parameters declared as Map instead of the facts' own classes.
 */
package com.obmerex.shuffle;

import com.obmerex.shuffle.exception.RuleException;
import com.obmerex.shuffle.exception.RuleSetException;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 组件名：事实容器
 */
public class WorkingMemory {

	private static final Log log = LogFactory.getLog(WorkingMemory.class);
	private RuleBase ruleBase;
	private Agenda agenda;

	/**
	 * Maps each handle to its fact; handles holds the reverse mapping, and both are updated
	 * together on assert and remove.
	 */
	private Map<FactHandle, Object> objects = new HashMap<FactHandle, Object>();
	private Map handles = new HashMap();//这样存放，确保新放入的数据是不重复的

	/**
	 * Facts in the order they were asserted; this order fixes the argument positions in every
	 * multi-fact rule call.
	 */
	private List objs = new ArrayList();

	private int handleid;

	/**
	 * Null until setTargetRuleSetName is called; while null, both fire methods return without
	 * running anything.
	 */
	private String targetRuleSetName = null;
	
	private String targetRuleName = null;

	public WorkingMemory(RuleBase ruleBase) {
		this.ruleBase = ruleBase;
		agenda = new Agenda(this);
		handleid = 0;
	}

	/**
	 * 断言一个事实 描述： 将传进来的事实放入当前对象引用中， 如果事实已经存在（通过equals和hash来判断）， 则：返回原存在的FactHandle
	 * 不存在：在原FactHandle基础上加一，生成新的FactHandle 结束
	 * 
	 * 
	 * @param object
	 *            事实
	 */
	public FactHandle assertObject(Object object) {
		// An equal fact that is already present gets its existing handle back, and no second entry
		// is stored.
		FactHandle handle = (FactHandle) handles.get(object);

		if (handle != null) {
			return handle;
		}
		// Pre-increment, so the first handle gets id 1 and the second gets id 2.
		handle = new FactHandle(++handleid);

		this.objects.put(handle, object);
		this.handles.put(object, handle);

		objs.add(object);

		return handle;
	}

	/**
	 * @param handle
	 *            FactHandle
	 * @return Object
	 */
	public Object removeObject(FactHandle handle) {
		// An unknown handle yields null, and all three collections are left unchanged.
		Object object = this.objects.remove(handle);
		handles.remove(object);
		objs.remove(object);

		return object;

	}

	/**
	 * With no facts nothing fires. With both names set, one rule fires; with only the rule set
	 * name, every matching rule in the set is tried. A rule name without a rule set name does
	 * nothing.
	 */
	public void fireAllRules() throws Exception {
		if(objs.size()==0)
			return;
		if(this.targetRuleName!=null&&this.targetRuleSetName!=null){
			this.fireSpecialRule();
			return;
		}
		if(this.targetRuleSetName!=null){
			this.fireSpecialRules();
			return;
		}
		
	}

	public void fireAllRulesM() throws Exception {
		if(objs.size()==0)
			return;
		if(this.targetRuleName!=null&&this.targetRuleSetName!=null){
			this.fireSpecialRuleM();
			return;
		}
		if(this.targetRuleSetName!=null){
			this.fireSpecialRulesM();
			return;
		}
		
	}

	private void fireSpecialRule() throws Exception {
		if(targetRuleSetName==null||targetRuleSetName.equals("")||targetRuleName==null||targetRuleName.equals(""))
			return;
		Class cls = ruleBase.getClassLoader().loadClass(targetRuleSetName);
		
		if (log.isDebugEnabled()) {
			log.debug("开始执行的目标规则集为："
					+ targetRuleSetName+";目标规则名称为："+targetRuleName);
		}
		
		for (int k = 0; k < objs.size(); k++) {
			Object obj = objs.get(k);

			Method method;
			try {
				// The lookup needs the fact's exact runtime class, so a rule declared with a
				// supertype parameter is not found and that fact is skipped without an error.
				method = cls.getMethod(targetRuleName, new Class[] {
						obj.getClass() });
			}catch (Exception e){
				method = null;
			}
			if (method != null) {
				// The null target means rule methods must be static; a null return would fail at
				// the Boolean unboxing.
				boolean b = ((Boolean) method.invoke(null,
						new Object[] { obj })).booleanValue();
				if (b) {
					method = cls.getMethod(targetRuleName + "_Invoke",
							new Class[] { obj.getClass() });

					method.invoke(null, new Object[] { obj });
				}
			}

		}

		// After the per-fact pass, with two or more facts it tries one call with all facts in objs
		// order. For example, facts A then B look up rule(A.class, B.class).
		if (objs.size() > 1) {
			Class[] clss = new Class[objs.size()];
			Object[] objss = objs.toArray();
			for (int k = 0; k < objs.size(); k++) {
				clss[k] = objs.get(k).getClass();
			}
			Method method;
			try {
				method = cls.getMethod(targetRuleName,clss);
			}catch (Exception e){
				method = null;
			}
			
			if (method != null) {
				
				boolean b = ((Boolean) method.invoke(null, objss)).booleanValue();
				if (b) {
					method = cls.getMethod(targetRuleName + "_Invoke",clss);
					method.invoke(null, objss);
					return;
				}				
			}
		}
	}
	
	private void fireSpecialRuleM() throws Exception {
		if(targetRuleSetName==null||targetRuleSetName.equals("")||targetRuleName==null||targetRuleName.equals(""))
			return;
		Class cls = null;
		try{
			cls = ruleBase.getClassLoader().loadClass(targetRuleSetName);
		}catch (ClassNotFoundException e){
			e.printStackTrace();
			RuleSetException ne = new RuleSetException("SF20005",e);//规则文件"{0}"编译的类"{1}"不存在
			ne.setClassName(targetRuleSetName);
			throw ne;
		}
		
		// Each parameter is typed Map whatever the facts really are. With three facts the lookup
		// is rule(Map, Map, Map), so the rule must declare Map itself, not a subtype.
		Class[] clss = new Class[objs.size()];
		Object[] objss = objs.toArray();
		for (int k = 0; k < objs.size(); k++) {
			clss[k] = Map.class;
		}
		
		Method method;
		try {
			method = cls.getMethod(targetRuleName,clss);
		} catch (Throwable e) {//给出通用错误信息，规则集"{0}"中不存在一致入参的规则方法
			RuleException ne = new RuleException("SF20006");
			throw ne;
		}
		
		if (method != null) {
			boolean b = false;
			try{
				b = ((Boolean) method.invoke(null, objss)).booleanValue();
			}catch (InvocationTargetException e){
				Throwable t = e.getTargetException();
				if (t instanceof Error)
					throw (Error) t;
				throw  (Exception)t;
			}
			
			if (b) {
				try{
					method = cls.getMethod(targetRuleName + "_Invoke",clss);
				}catch (Throwable e) {//给出通用错误信息，规则集"{0}"中不存在一致入参的规则方法
					RuleException ne = new RuleException("SF20007");
					throw ne;
				}
				method.invoke(null, objss);
			}
		}
	}

	private void fireSpecialRules() throws Exception {
		if(targetRuleSetName==null||targetRuleSetName.equals(""))
			return;
		Class cls = ruleBase.getClassLoader().loadClass(
				targetRuleSetName);
		if (log.isDebugEnabled()) {
			log.debug("开始执行的目标规则集为："
					+ targetRuleSetName);
		}

		// getMethods returns public methods in no guaranteed order, so the order in which rules
		// are tried is not fixed.
		Method[] methods = cls.getMethods();

		for (int k = 0; k < objs.size(); k++) {

			Object obj = objs.get(k);

			for (int i = 0; i < methods.length; i++) {
				
				Method method = methods[i];
				
				// A method is a candidate condition only if it returns primitive boolean and has a
				// single parameter of exactly the fact's class.
				if (!method.getReturnType().getName().equals("boolean"))
					continue;
				if(method.getParameterTypes().length!=1)
					continue;
				if(method.getParameterTypes()[0]!=obj.getClass()){
					continue;
				}
				
				boolean b = ((Boolean) method.invoke(null,
						new Object[] { obj })).booleanValue();
				if (b) {
					String methodname = method.getName();
					// The action is looked up on the class that declares the condition, with the
					// same parameter types.
					method = method.getDeclaringClass().getMethod(
							methodname+"_Invoke",
							method.getParameterTypes());
					method.invoke(null, new Object[] { obj });
					String str = method.getDeclaringClass().getName();
					// Strips the 16-character "com.obmerex.shuffle." prefix added by
					// setTargetRuleSetName, which leaves the rule set key.
					str = str.substring(16);
					Rule rule  = ruleBase.getRuleSet(str).getRule(methodname);
					// An isolated rule ('1') stops the search for the current fact only; the outer
					// loop still goes on to the next fact.
					if(rule.isolation=='1')
						break;
				}
			}

		}

		if (objs.size() > 1) {
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (!method.getReturnType().getName().equals("boolean"))
					continue;
				// The multi-fact pass needs the parameter count to equal the number of facts and
				// each position to match the class of the fact at that index.
				if(method.getParameterTypes().length!=objs.size())
					continue;
				boolean b = true;
				for(int k=0;k<objs.size();k++){
					if(method.getParameterTypes()[k]!=objs.get(k).getClass()){//判断参数类型是否一致
						b = false;
						break;
					}
				}

				if(b){
					b = ((Boolean) method.invoke(null,
							objs.toArray())).booleanValue();
					if (b) {
						String methodname = method.getName();
						method = method.getDeclaringClass().getMethod(
								methodname+"_Invoke",
								method.getParameterTypes());
						method.invoke(null, objs.toArray());
						String str = method.getDeclaringClass().getName();
						str = str.substring(16);
						Rule rule  = ruleBase.getRuleSet(str).getRule(methodname);
						// Here an isolated rule ends the whole call, so the remaining multi-fact
						// rules are skipped.
						if(rule.isolation=='1')
							return;
					}
				}

			}
		}
	}
	/**
	 * Unlike fireSpecialRules there is no per-fact pass; only methods that take every fact as a
	 * Map are tried.
	 */
	private void fireSpecialRulesM() throws Exception {
		if(targetRuleSetName==null||targetRuleSetName.equals(""))
			return;
		Class cls = ruleBase.getClassLoader().loadClass(
				targetRuleSetName);
		if (log.isDebugEnabled()) {
			log.debug("开始执行的目标规则集为："
					+ targetRuleSetName);
		}

		Method[] methods = cls.getMethods();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			if (!method.getReturnType().getName().equals("boolean"))
				continue;
			if(method.getParameterTypes().length!=objs.size())
				continue;
			boolean b = true;
			for(int k=0;k<objs.size();k++){
				if(method.getParameterTypes()[k]!=Map.class){//判断参数类型是否是Map
					b = false;
					break;
				}
			}

			if(b){
				b = ((Boolean) method.invoke(null,
						objs.toArray())).booleanValue();
				if (b) {
					String methodname = method.getName();
					method = method.getDeclaringClass().getMethod(
							methodname+"_Invoke",
							method.getParameterTypes());
					method.invoke(null, objs.toArray());
					String str = method.getDeclaringClass().getName();
					str = str.substring(16);
					Rule rule  = ruleBase.getRuleSet(str).getRule(methodname);
					if(rule.isolation=='1')
						return;
				}
			}

		}
	}

	public void setTargetRuleSetName(String targetRuleSetName) {
		// The name must be non-null. It is stored as the loadable class name, e.g. "abc" becomes
		// "com.obmerex.shuffle.ABC".
		this.targetRuleSetName =  "com.obmerex.shuffle."+targetRuleSetName.toUpperCase();//将规则集名字转为大写
	}
	/**
	 * 设置目标规则的名字，意味要执行的就是一个指定的规则
	 * @param targetRuleName
	 */
	public void setTargetRuleName(String targetRuleName) {
		this.targetRuleName = targetRuleName;
	}
	
	/**
	 * Takes the bare rule set name, not the prefixed class name stored by the setter; the lookup
	 * uses its upper-case form.
	 */
	public boolean isTargetRuleSetNameExist(String targetRuleSetName){
		if(ruleBase.getRuleSet(targetRuleSetName.toUpperCase())==null)
			return false;
		return true;
	}
	/**
	 * Returns an empty list when no rule set is targeted; otherwise it returns the rule set's own
	 * list.
	 */
	public List getDBColumns(){

		List al = new ArrayList();
		if(targetRuleSetName==null||targetRuleSetName.equals(""))
			return al;
		String rulesetname = targetRuleSetName.substring(16);
		return ruleBase.getRuleSet(rulesetname).dbcolumns;
	}
	public List getDBColumns(String rulename) {
		List al = new ArrayList();
		if(targetRuleSetName==null||targetRuleSetName.equals(""))
			return al;
		String rulesetname = targetRuleSetName.substring(16);
		Rule rule = ruleBase.getRuleSet(rulesetname).getRule(
				rulename);
		// An unknown rule name gives an empty list rather than null.
		if(rule==null)
			return al;
		return rule.dbcolumns;
	}
	public Map getParamMap() {

		Map newParamMap = new HashMap();
		if(targetRuleSetName==null||targetRuleSetName.equals(""))
			return newParamMap;
		String rulesetname = targetRuleSetName.substring(16);
		RuleSet ruleSet = ruleBase.getRuleSet(rulesetname);
		if(ruleSet==null)
			return newParamMap;
		// The rule set's own map is returned, so changes made by the caller affect the rule set.
		return ruleSet.paramMap;
	}
	public Map getParamAliasMap() {

		Map newParamMap = new HashMap();
		if(targetRuleSetName==null||targetRuleSetName.equals(""))
			return newParamMap;
		String rulesetname = targetRuleSetName.substring(16);
		RuleSet ruleSet = ruleBase.getRuleSet(rulesetname);
		if(ruleSet==null)
			return newParamMap;
		return ruleSet.paramAliasMap;
	}
}

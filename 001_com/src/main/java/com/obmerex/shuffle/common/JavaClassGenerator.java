/*
 * Builds Java source text for each rule set of a RuleBase, compiles it in memory through the JCI
 * compiler and loads the resulting class. It then records, in rulebase.listRuleMethod, every
 * public method whose name equals a rule id. generateClass walks the rule sets and hands each one
 * to generateRuleSetClass. The RuleBase carries the shared state: the source reader, the memory
 * store and the class loader are created on the first compile and reused for every later rule set.
 * Each rule becomes a public static boolean method that returns false at its first failing
 * condition, plus an optional static void "<id>_Invoke" method holding the consequence code.
 */
package com.obmerex.shuffle.common;

import com.obmerex.echain.jci.JCIFactory;
import com.obmerex.shuffle.rule.Declaration;
import com.obmerex.shuffle.rule.Rule;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleSet;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.jci.readers.MemoryResourceReader;
import org.apache.commons.jci.stores.MemoryResourceStore;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.jci.stores.ResourceStoreClassLoader;

/**
 * 根据规则信息动态生成java类的工具类
 * com.obmerex.shuffle.rule.RuleBase包含的一组ruleset规则信息分别生成java类,
 * 生成的java源码经动态编译生成jvm内存中的class
 * 生成class成功后,反射找到每条规则编译成的class中的对应方法,保存于RuleBase的listRuleMethod中,
 * 在执行规则时,可以通过传入的参数直接反射执行。
 */
public class JavaClassGenerator {

    /**
     * Eager singleton; the private constructor keeps callers on getInstance.
     */
    private static final JavaClassGenerator INSTANCE = new JavaClassGenerator();

    /**
     * Platform line separator placed between the generated source lines.
     */
    private static final String newline = System.getProperty("line.separator");

    public static JavaClassGenerator getInstance(){
        return INSTANCE;
    }

    private JavaClassGenerator(){

    }

    /**
     * Compiles each rule set on its own, in the key order of the ruleSets map; an exception in one
     * set is caught inside generateRuleSetClass, so later sets are still compiled.
     */
    public void generateClass(RuleBase rulebase){
    	
    	Iterator it = rulebase.ruleSets.keySet().iterator();
    	
    	while(it.hasNext()){
    		String rsName = (String)it.next();
    		RuleSet rs = (RuleSet)rulebase.ruleSets.get(rsName);
    		this.generateRuleSetClass(rulebase, rs);
    	}
    }
    
    public void generateRuleSetClass(RuleBase rulebase, RuleSet rs){
        try{
            StringBuffer buffer = new StringBuffer();
            //包声明信息
            buffer.append("package com.obmerex.shuffle;");
            buffer.append(newline);
            
            buffer.append("import java.io.Serializable;");
            buffer.append(newline);
            
            //包引用信息
            for(Iterator it = rs.imports.iterator();it.hasNext();){
                buffer.append("import " + it.next() + ";");
                buffer.append(newline);
            }
            // The generated class is named by rs.id, and rs.functions is pasted verbatim as class
            // members.
            buffer.append("public class " + rs.id + " implements Serializable{");
            buffer.append(newline);
            
            //function规则动态代码
            buffer.append(rs.functions);
            buffer.append(newline);

            //规则动态代码
            Map ruleNameMap = new HashMap();
            for(int j=0; j<rs.rules.size(); j++){
                Rule rule = (Rule)rs.rules.get(j);
                ruleNameMap.put(rule.id, null);
                buffer.append("public static boolean "+rule.id+"(");
                String paramStr = "";
                for(int k = 0;k< rule.parameterDeclarations.size(); k++){
                	Declaration dl = (Declaration)rule.parameterDeclarations.get(k);
                	// Every parameter is prefixed with a comma, e.g. declarations String a and int
                	// b give ",java.lang.String a,int b", which the next step turns into
                	// "java.lang.String a,int b".
                	paramStr = paramStr + "," + dl.objectType.getType().getName()+" "+dl.identifier;
                }
                // With no declarations paramStr stays "", so the generated method takes no
                // parameters.
                if(paramStr.length() > 1)
                	paramStr = paramStr.substring(1);
                buffer.append(paramStr + ") throws Exception{");
                buffer.append(newline);
                //生成规则子句的java代码
                
                //生成过程中的预处理代码
                if(rule.pretreatments.size() > 0){
                	for(int k = 0;k< rule.pretreatments.size(); k++){
                		String s = (String)rule.pretreatments.get(k);
                		buffer.append(s);
                		buffer.append(newline);
                	}
                	buffer.append(newline);
                }
                
                //生成条件代码
                for(int k = 0;k< rule.conditions.size(); k++){
                    String s = (String)rule.conditions.get(k);
                    // Conditions are tested in list order and the method returns false at the
                    // first one that fails; e.g. "a>0","b>0" with a=1, b=0 returns false at the
                    // second.
                    buffer.append("if(" +s+"){}");
                    buffer.append(newline);
                    buffer.append("else{return false;}");
                    buffer.append(newline);
                }
                
                buffer.append("return true;");
                buffer.append(newline);
                
                buffer.append("}");
                buffer.append(newline);
                
                
                //消费代码(动作定义)
                if(rule.consequence != null && rule.consequence.length() > 1){
                	buffer.append("public static void "+rule.id+"_Invoke(");
                	buffer.append(paramStr + ") throws Exception{");
                	buffer.append(newline);
                	buffer.append(rule.consequence);
                	buffer.append(newline);
                	buffer.append("}");
                }
                buffer.append(newline);
            }

            buffer.append("}");
            // Created once per RuleBase, so every rule set compiled into rulebase.dst is loaded
            // through the same loader.
            if (rulebase.classLoader == null) {
            	if (rulebase.src == null)
                    rulebase.src = new MemoryResourceReader();
                if (rulebase.dst == null)
                    rulebase.dst = new MemoryResourceStore();
                ClassLoader parentClassLoader = Thread.currentThread().getContextClassLoader();
                // Falls back to this class's own loader when the thread has no context loader.
                if (parentClassLoader == null) {
                    parentClassLoader =INSTANCE.getClass().getClassLoader();
                }
                rulebase.classLoader = new ResourceStoreClassLoader(
                        parentClassLoader, new ResourceStore[]{rulebase.dst});
            }
            //进行动态编译
            JCIFactory.getInstance().getJciClass().compile(rs.classname, buffer, rulebase.src, rulebase.dst, rulebase.classLoader, rulebase);
            // loadClass finds the class only if rs.classname matches the declared package
            // com.obmerex.shuffle and class name rs.id.
            Class javaclass = rulebase.classLoader.loadClass(rs.classname);

            // getMethods also returns public inherited methods, but only names equal to a rule id
            // are kept. That excludes the _Invoke methods and also includes any public method from
            // rs.functions that shares a rule's name.
            Method[] methods = javaclass.getMethods();
            for(int k = 0;k < methods.length; k++){
            	if(ruleNameMap.containsKey(methods[k].getName())){
            		rulebase.listRuleMethod.add(methods[k]);
            	}
            }
        }catch (Exception  e) {
            // The failure is only printed; no methods are added for this rule set and nothing is
            // rethrown.
            System.out.println("com.obmerex.shuffle.common.JavaClassGenerator动态编译脚本异常，错误信息如下：");
            e.printStackTrace();
        }
    }
}

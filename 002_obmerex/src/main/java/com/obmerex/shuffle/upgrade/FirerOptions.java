/*
 * Holds the flags that steer a flow or rule run: post-processing, keeping temporaries, alias
 * names, trace printing and internal-call mode. Two shared presets are built once when the class
 * loads.
 */
package com.obmerex.shuffle.upgrade;

/**
 * 决策流或规则执行的选项配置。
 * 
 */
public class FirerOptions {

	/**
	 * 内部调用的默认选项。主要用于某个决策流或规则内部进行的系统内部调用。
	 */
	public static final FirerOptions INTERNAL_CALL = new FirerOptions();
	
	/**
	 * 执行测试调用时的默认选项。主要用于测试中的无异常接口调用。
	 */
	public static final FirerOptions SIMPLE_TEST;
	
	/**
	 * Defaults: post-process, drop temporaries, use aliases, no trace, external call.
	 */
	private boolean postProcess = true;
	private boolean remainTemp = false;
	private boolean useAlias = true;
	private boolean printTrace = false;
	private boolean internalCall = false;
	
	static {
		//shuffle内部调用，默认后处理，不打印流水
		INTERNAL_CALL.setInternalCall(true);
		
		//用于测试无异常接口的调用
		//返回临时变量，使用参数真实名,不打印流水
		SIMPLE_TEST = new FirerOptions();
		// SIMPLE_TEST differs from the defaults only in keeping temporaries and using real names;
		// its first two setters restate the defaults. Both presets are shared mutable objects, so
		// a setter called on one changes it for every later user.
		SIMPLE_TEST.setInternalCall(false);
		SIMPLE_TEST.setPrintTrace(false);
		SIMPLE_TEST.setRemainTemp(true);
		SIMPLE_TEST.setUseAlias(false);
	}
	
	public boolean isPostProcess() {
		return postProcess;
	}
	public void setPostProcess(boolean postProcess) {
		this.postProcess = postProcess;
	}
	public boolean isRemainTemp() {
		return remainTemp;
	}
	public void setRemainTemp(boolean remainTemp) {
		this.remainTemp = remainTemp;
	}
	public boolean isUseAlias() {
		return useAlias;
	}
	public void setUseAlias(boolean useAlias) {
		this.useAlias = useAlias;
	}
	public boolean isPrintTrace() {
		return printTrace;
	}
	public void setPrintTrace(boolean printTrace) {
		this.printTrace = printTrace;
	}
	public boolean isInternalCall() {
		return internalCall;
	}
	public void setInternalCall(boolean internalCall) {
		this.internalCall = internalCall;
	}
}

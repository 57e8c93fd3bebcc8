/*
 * Serializable string name/value pair, used both for input parameters and for each output entry of
 * the web service calls.
 */
package com.obmerex.shuffle.service;

import java.io.Serializable;

public class ParamUnit implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String paramNm;
	private String paramVal;

	public void setParamNm(String paramNm) {
		this.paramNm = paramNm;
	}

	public String getParamNm() {
		return paramNm;
	}

	public void setParamVal(String paramVal) {
		this.paramVal = paramVal;
	}

	public String getParamVal() {
		return paramVal;
	}	
}

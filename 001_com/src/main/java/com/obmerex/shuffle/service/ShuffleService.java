/*
 * Web service contract: fire a rule in a rule set, fire a named transaction, or return a test
 * string.
 */
package com.obmerex.shuffle.service;

import javax.jws.WebService;

@WebService
public interface ShuffleService {
	public ParamUnit[] fireTargetRule(InputParamUnit inputParams) throws Exception;

	public ParamUnit[] fireTargetTrans(String transName,ParamUnit[] params) throws Exception;
	
	public String test();
}

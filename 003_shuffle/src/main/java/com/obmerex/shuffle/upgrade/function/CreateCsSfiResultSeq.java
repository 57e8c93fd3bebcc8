/*
 * Fetches the next value of the rule-engine result sequence. A database connection is obtained
 * first. The collection module's CsColnServiceInterface is then looked up through
 * CMISModuleServiceFactory, and its getOracleSeq is called with the key "getRuleEngineSeq" on that
 * connection. The value is returned as a decimal FormulaValue.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.pub.CMISModuleServiceFactory;
import com.yucheng.cmis.retailloan.csColn.msi.CsColnServiceInterface;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

/**
 * 取序列值
 *
 */

public class CreateCsSfiResultSeq extends ExtendedFunction {
	@SuppressWarnings({ "unchecked" })
	public FormulaValue getValue(List argList) throws FormulaException {
		// Failing to get the connection, the collection service or the sequence aborts with
		// FormulaException.
		Connection conn = null;
		try {
			conn = this.getConnection();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new FormulaException("The Function @生成催收规则结果主表序号()异常！");
		}
		CsColnServiceInterface csService = null;
		try {
			csService = (CsColnServiceInterface)CMISModuleServiceFactory.getInstance().getModuleServiceById("CsColnServiceInterface", "csColn");
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new FormulaException("The Function @生成催收规则结果主表序号()催收接口获取异常！");
		}
		BigDecimal suffSeq = null;
		try {
			// The connection from getConnection must stay open until this call finishes.
			suffSeq = csService.getOracleSeq("getRuleEngineSeq", conn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new FormulaException("The Function @生成催收规则结果主表序号()序号获取异常！", e);
		} finally {
			// The connection is released whether or not the sequence lookup succeeds.
			freeConnection();
		}
		FormulaValue stResult=new FormulaValue();
		// Type 7 carries a BigDecimal, matching how the other functions read decimals.
		stResult.nDataType= 7;
		stResult.dDecimalValue(suffSeq);
        
        return stResult;
	}
}

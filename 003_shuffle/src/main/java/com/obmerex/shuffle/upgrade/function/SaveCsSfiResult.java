/*
 * Inserts one rule-result header record built from three string arguments: a collection sequence,
 * a rule type and an overall result. It takes a connection from the base class and draws a new
 * record number from the "getRuleEngineSeq" sequence through the collection service. It fills the
 * record with the arguments, user "admin" and the current time, and inserts it with
 * SqlClient.insertAuto. Once the connection is obtained, a finally block releases it, and the
 * function returns an empty FormulaValue.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.dao.SqlClient;
import com.yucheng.cmis.pub.CMISModuleServiceFactory;
import com.yucheng.cmis.pub.exception.ComponentException;
import com.yucheng.cmis.retailloan.csColn.domain.CsSfiRuleResult;
import com.yucheng.cmis.retailloan.csColn.msi.CsColnServiceInterface;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SaveCsSfiResult extends ExtendedFunction {

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		if ( argList.size() < 3 ){
			throw new FormulaException("Invalid paramaters for the Function @保存催收规则结果主表信息" +
					"('催收序号','规则类别','总规则结果')!");
		}
		/*
		 * 催收序号
		 */
		String cs_seq = null;
		/*
		 * 规则类别
		 */
		String suff_typ = null;
		/*
		 * 总规则结果
		 */
		String suff_result = null;
		
		// Every argument, including any beyond the third, must have the type code read through
		// sStringValue, but only the first three are kept.
		for(int i=0;i<argList.size();i++) {
			  FormulaValue sValue = (FormulaValue)argList.get(i);	
			  if( sValue.nDataType != 2 ) {
				  throw new FormulaException("Invalid paramaters for the Function @保存催收规则结果主表信息" +
					"('催收序号','规则类别','总规则结果')!");
			  }
			  String param_value = sValue.sStringValue();
			  if( i == 0)  {
				  cs_seq = param_value;
			  } else if( i == 1) {
				  suff_typ = param_value;
			  } else if( i == 2) {
				  suff_result = param_value;
			  }
		}
		
		/*
		 * 获得数据库链接
		 */
		Connection conn = null;
		// If no connection is obtained, the function throws before the try/finally, so
		// freeConnection is not called on this path.
		try {
			conn = getConnection();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new FormulaException("The Function @保存催收规则结果主表信息" +
					"('催收序号','规则类别','总规则结果')获取数据库连接异常!");
		}
		
		try {
		/**
		 * 获取csColnServiceInterface
		 */
		CsColnServiceInterface csService = null;
		try {
			csService = (CsColnServiceInterface)CMISModuleServiceFactory.getInstance().getModuleServiceById("CsColnServiceInterface","csColn");
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new FormulaException("The Function @保存催收规则结果主表信息" +
					"('催收序号','规则类别','总规则结果')获取催收接口异常!");
		}
		
		CsSfiRuleResult csSfiRuleResult = new CsSfiRuleResult();
		/**
		 * 生成流水号
		 */
		try {
			csSfiRuleResult.setSuffSeq(csService.getOracleSeq("getRuleEngineSeq", conn));
		} catch (ComponentException e) {
			e.printStackTrace();
			throw new FormulaException("The Function @保存催收规则结果主表信息" +
					"('催收序号','规则类别','总规则结果')生成流水号异常!");
		}
		// The first argument must be numeric text; otherwise new BigDecimal throws
		// NumberFormatException, which is not wrapped but still runs the finally block.
		BigDecimal csSeq =new BigDecimal(cs_seq);
		csSfiRuleResult.setCsSeq(csSeq);
		csSfiRuleResult.setSuffTyp(suff_typ);
		csSfiRuleResult.setSuffResult(suff_result);
		csSfiRuleResult.setLastChgUsr("admin");
		//获取最后变更时间
		Date date = new Date();
		SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sfm.format(date);
		csSfiRuleResult.setLastChgDt(time);
		
		try {
			SqlClient.insertAuto(csSfiRuleResult, conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new FormulaException("The Function @保存催收规则结果主表信息" +
					"('催收序号','规则类别','总规则结果')保存数据异常!");
		}
		} finally {
			// Runs after success and after any exception raised inside the outer try, so each path
			// that got a connection releases it.
			freeConnection();
		}
	    	
	    FormulaValue stResult = new FormulaValue();
		return stResult;
	}
}

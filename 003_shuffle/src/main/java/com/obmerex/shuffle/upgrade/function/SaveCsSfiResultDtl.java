/*
 * Inserts one rule-result detail record linked to a header number. The first argument is that
 * header number as a decimal, and the next four are strings for the rule code, index name, index
 * value and index result. It gets a connection, draws a number from the "getRuleEngineSeq"
 * sequence through the collection service, stamps user "admin" and the current time, and inserts
 * with SqlClient.insertAuto. It calls freeConnection itself on each path after the connection is
 * obtained, then returns an empty FormulaValue.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.yucheng.cmis.dao.SqlClient;
import com.yucheng.cmis.pub.CMISModuleServiceFactory;
import com.yucheng.cmis.pub.exception.ComponentException;
import com.yucheng.cmis.retailloan.csColn.domain.CsSfiRuleResultDtl;
import com.yucheng.cmis.retailloan.csColn.msi.CsColnServiceInterface;

import java.math.BigDecimal;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SaveCsSfiResultDtl extends ExtendedFunction {

	@Override
	public FormulaValue getValue(List argList) throws FormulaException {
		if ( argList.size() < 5 ){
			throw new FormulaException("Invalid paramaters for the Function @保存催收规则结果明细" +
					"('主表序号','规则编号','指标项','指标值','指标结果')!");
		}
		
		/**
		 * 主表
		 */
		BigDecimal suff_seq = null;
		/**
		 * 规则编号
		 */
		String rule_id = null;
		/**
		 * 指标项
		 */
		String index_name = null;
		
		/**
		 * 指标值
		 */
		String index_value = null;
		
		/**
		 * 指标结果
		 */
		String index_result = null;
		
		
		// Argument 0 must carry the type code read through decimalValue, and every later argument
		// must carry the code read through sStringValue; arguments after the fifth are checked but
		// dropped.
		for(int i=0;i<argList.size();i++) {
			  FormulaValue sValue = (FormulaValue)argList.get(i);	
			  // param_value stays empty for argument 0, whose value goes straight into suff_seq,
			  // so the assignment chain below starts at index 1.
			  String param_value = "";
			  if(i == 0) {
				  if(sValue.nDataType != 7) {
					    throw new FormulaException("Invalid paramaters(主表序号) for the Function @保存催收规则结果明细" +
				"('主表序号','规则编号','指标项','指标值','指标结果')!");
				  } else {
					  suff_seq = sValue.decimalValue();
				  }
			  } else {
				  if(sValue.nDataType != 2) {
						    throw new FormulaException("Invalid paramaters for the Function @保存催收规则结果明细" +
					"('主表序号','规则编号','指标项','指标值','指标结果')!");
				  } else {
					  param_value = sValue.sStringValue();
				  }
			  }
			  
			  if( i == 1)  {
				  rule_id = param_value;
			  } else if( i == 2) {
				  index_name = param_value;
			  } else if( i == 3) {
				  index_value = param_value;
			  } else if( i == 4) {
				  index_result = param_value;
			  }
		}
		
		/*
		 * 获得数据库链接
		 */
		Connection conn = null;
		// A failed connection throws before anything needs releasing.
		try {
			conn = getConnection();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new FormulaException("The Function @保存催收规则结果明细" +
					"('主表序号','规则编号','指标项','指标值','指标结果')获取数据库连接异常!");
		}
		
		/**
		 * 获取csColnServiceInterface
		 */
		CsColnServiceInterface csService = null;
		try {
			csService = (CsColnServiceInterface)CMISModuleServiceFactory.getInstance().getModuleServiceById("CsColnServiceInterface","csColn");
		} catch (Exception e1) {
			e1.printStackTrace();
			// Each failure after the connection is obtained releases it before throwing, since no
			// finally block does so here.
			freeConnection();
			throw new FormulaException("The Function @保存催收规则结果明细" +
					"('主表序号','规则编号','指标项','指标值','指标结果')获取催收接口异常!");
		}
		
		
		CsSfiRuleResultDtl csSfiRuleResultDtl = new CsSfiRuleResultDtl();
		/**
		 * 生成流水号
		 */
		try {
			csSfiRuleResultDtl.setSuffDtlSeq(csService.getOracleSeq("getRuleEngineSeq", conn));
		} catch (ComponentException e1) {
			e1.printStackTrace();
			freeConnection();
			throw new FormulaException("The Function @保存催收规则结果明细" +
					"('主表序号','规则编号','指标项','指标值','指标结果')获取催收序号异常!");
		}
		csSfiRuleResultDtl.setSuffSeq(suff_seq);
		csSfiRuleResultDtl.setRuleCde(rule_id);
		csSfiRuleResultDtl.setIndexName(index_name);
		csSfiRuleResultDtl.setIndexValue(index_value);
		csSfiRuleResultDtl.setIndexResult(index_result);
		csSfiRuleResultDtl.setLastChgUsr("admin");
		//获取最后变更时间
		Date date = new Date();
		// The change time is stored as text in the pattern yyyy-MM-dd HH:mm:ss, at second
		// precision, in the JVM default time zone.
		SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sfm.format(date);
		csSfiRuleResultDtl.setLastChgDt(time);
		
		try {
			SqlClient.insertAuto(csSfiRuleResultDtl, conn);
			// On success the connection is released here, before the empty result is returned.
			freeConnection();
		} catch (Exception e) {
			// A failed insert is reported as FormulaException without the cause attached.
			freeConnection();
			throw new FormulaException("The Function @保存催收规则结果明细" +
					"('主表序号','规则编号','指标项','指标值','指标结果')保存催收规则明细异常!");
		}
	    	
	    FormulaValue stResult = new FormulaValue();
		return stResult;
	}
}

/*
 * Runs the SQL text in the first argument as a prepared query, binding the remaining arguments to
 * its placeholders in order, and returns the first column of the first row as a string value. The
 * connection comes from the inherited getConnection. It is handed back through freeConnection in
 * the finally block, which closes it only when it was opened for this call.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 执行SQL查询，返回结果首行首列的值
 */
public class ExecuteSQL extends ExtendedFunction {
	private static final Log log = LogFactory.getLog(ExecuteSQL.class);

	@Override
    public FormulaValue getValue(List argList) throws FormulaException {
		//函数的参数1：sql
		//参数2-N：sql中条件对应的值
		if (argList.size() < 1) {
			throw new FormulaException("Invalid paramaters for the Function"
					+ " @ExecuteSQL('sql',value1,value2,....)!");
		}
		FormulaValue sValue = (FormulaValue) argList.get(0);
		if (sValue.nDataType != 2) {
			throw new FormulaException("Invalid paramaters for the Function"
					+ " @ExecuteSQL('sql',value1,value2,....)!");
		}
		String sqlStr = sValue.sStringValue();
		
		String s = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Connection conn = this.getConnection();
			
			ps = conn.prepareStatement(sqlStr);
			if (argList.size() > 1) {
				// Argument i fills placeholder i because JDBC parameters start at 1. For
				// @ExecuteSQL('select a from t where id=? and c=?', 5, 'x'), the 5 fills the first
				// ? through setInt and 'x' fills the second through setString.
				for (int i=1;i<argList.size();i++) {
					FormulaValue dtValue= (FormulaValue)argList.get(i);
					
					if (dtValue.nDataType == 2) {
						ps.setString(i, dtValue.sStringValue());
					} else if (dtValue.nDataType == 0) {
						ps.setInt(i, dtValue.nIntValue());
					} else if (dtValue.nDataType == 1) {
						ps.setFloat(i, dtValue.dFloatValue());
					} else if (dtValue.nDataType == 8) {
						ps.setLong(i, dtValue.bigIntegerValue().longValue());
					} else if (dtValue.nDataType == 7){
						ps.setBigDecimal(i, dtValue.decimalValue());
					} else {
						log.info("参数类型不符，无法进行where条件计算");
						// This is thrown inside the try, so it is caught below and rethrown as a
						// FormulaException built from its message.
						throw new FormulaException("some parameters can not be fited");
					}
				}
			} 
			
			rs = ps.executeQuery();
			// With no rows the result stays the empty string. A SQL NULL in the first column makes
			// getString return null.
			if(rs.next()){
				s = rs.getString(1);
			}
			
		} catch(Exception e) {
			throw new FormulaException(e.getMessage());
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
				if(ps != null){
					ps.close();
				}
				this.freeConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		FormulaValue stResult = new FormulaValue();
		stResult.nDataType = 2;
		stResult.sStringValue(s);
		return stResult;
	}

}

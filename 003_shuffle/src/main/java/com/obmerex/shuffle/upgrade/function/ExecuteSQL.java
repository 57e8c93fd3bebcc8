/*
 * Runs the first argument as a SQL query through a PreparedStatement and returns the first column
 * of the first row as a string. Any further arguments are bound to the statement's placeholders in
 * order. The value is null when the query returns no rows.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.emp.log.EMPLog;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * 执行SQL语句
 *
 */

public class ExecuteSQL extends ExtendedFunction {
	@SuppressWarnings("unchecked")
	public FormulaValue getValue(List argList) throws FormulaException {
		if(argList.size()<1){
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		
		FormulaValue sValue=(FormulaValue) (argList.get(0));
		
		if (sValue.nDataType!=2){
			throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
		}
		
		String sqlStr=sValue.sStringValue();
		
		//查询结果为空
		String field_value=null;
		PreparedStatement ps=null;
		ResultSet rs=null;

		try{
			Connection conn = this.getConnection();
			ps=conn.prepareStatement(sqlStr);
			
			//有变量的情况
			if(argList.size()>1){
				FormulaValue dtValue;
				// Argument i is bound to parameter i. JDBC counts from 1, so the second argument
				// fills the first placeholder.
				for(int i=1;i<argList.size();i++){
					dtValue=(FormulaValue) (argList.get(i));
					if (dtValue.nDataType==2){
						ps.setString(i, dtValue.sStringValue());
						
					}else if (dtValue.nDataType==0){
						ps.setInt(i, dtValue.nIntValue());
						
					}else if (dtValue.nDataType==1) {
						ps.setFloat(i, dtValue.dFloatValue());
						
					}else if (dtValue.nDataType==8) {
						// BigInteger values are narrowed with longValue, which keeps only the low
						// 64 bits of larger numbers.
						ps.setLong(i, dtValue.bigIntegerValue().longValue());
						
					}else if (dtValue.nDataType==7) {
						ps.setBigDecimal(i, dtValue.decimalValue());
						
					}else {
						EMPLog.log("shuffle upgrade.function", EMPLog.DEBUG, 0, "参数类型不符，无法进行where条件计算");
						throw new FormulaException("some parameters can not be fited");
						
					}
				}
			}
			rs=ps.executeQuery();
			// Only the first row is read. Further rows are ignored.
			if(rs.next()){
				field_value=rs.getString(1);
			}
			
		}catch (Exception ex) {
			// Every failure, including the type error above, is rethrown as a FormulaException
			// carrying only the original message.
			throw new FormulaException(ex.getMessage());
		}finally{
			// Close errors are printed and swallowed so they do not hide the result or an earlier
			// exception.
			try{
				if(rs!=null){
					rs.close();
				}
				if(ps!=null){
					ps.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}			
		
		FormulaValue stResult=new FormulaValue();
		stResult.nDataType= 2;
		stResult.sStringValue(field_value);
            
        return stResult;
		
	}
}

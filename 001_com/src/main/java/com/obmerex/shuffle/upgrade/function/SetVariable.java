/*
 * Stores a new value for a named variable in the sf_var table, has the RuleBase singleton
 * reinitialise its variables, and returns true. The name must be a string argument. The value is
 * the second argument's string form, whatever its type. The update and the reload run in setVar on
 * the inherited connection, which is freed in its finally block.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.rule.RuleBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

/**
 * 根据变量名称更新数据库中相应的变量值
 *
 */
public class SetVariable extends ExtendedFunction 
{
	
	public FormulaValue getValue(List argList) throws FormulaException 
	{
		FormulaValue stResult = new FormulaValue();
		
		//如果参数个数不是2个则报错
		if(argList.size()!=2) {
				throw new FormulaException("Invalid paramaters for the Function @SetVariable('变量名',VarObj)!");		
		}

		//获取界面参数组前两个参数
	    FormulaValue sValue1 = (FormulaValue)argList.get(0);
	    FormulaValue sValue2 = (FormulaValue)argList.get(1);
			
		if((sValue1.nDataType!=2)) {//字符串
				throw new FormulaException("Invalid paramaters for the Function @SetVariable('变量名',VarObj)!");		
		}		
		//设值
		setVar(sValue1.sStringValue(),sValue2.sStringValue());
		//返回true
		stResult.nDataType = 3;//布尔
		// setVar throws when the update fails, so true is returned once it runs, even if it matches
		// no row.
		stResult.bBooleanValue(true);	
		
		return stResult;
	}
	
	private void setVar(String varName,String varValue) {
		PreparedStatement ps = null;
		String sqlStr = "";
		try {
			Connection conn = this.getConnection();		
			// The value binds first and the name second, matching the order of the placeholders.
			// SetVariable('rate', 5) updates var_value to the string form of 5 where var_name is
			// 'rate'.
			sqlStr =  "update sf_var set var_value=? where var_name=?";
			ps = conn.prepareStatement(sqlStr);

			ps.setString(1,varValue); 
			ps.setString(2,varName); 
			// initVariable runs only after execute returns without an exception.
			ps.execute();
			
		    //重新初始化变量池
			RuleBase.getInstance().initVariable();
		    
		}
		catch(Exception e) {
			e.printStackTrace();
			// A failure in connecting, updating or reloading is printed and rethrown unchecked. It
			// passes through getValue, so no false result is ever returned.
			throw new IllegalStateException("Failed to set variable " + varName, e);
		}
		finally {
			try {
				if (ps != null) ps.close();
				this.freeConnection();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Runs a SQL statement passed as text, reads every result row into a map keyed by lowercased
 * column label, then for each row copies the mapped columns into the shared value map and fires a
 * target rule of the current rule set. The arguments are the rule ID, a mapping string, a
 * first-row-only flag, the SQL text and then the SQL parameters. The query finishes and its
 * connection is released before any rule fires. The result holds the number of rounds fired.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.upgrade.RuleSetInstance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 执行查询，并对每一行结果按映射写入valueMap后触发指定规则
 */
public class SqlLoopExecutor extends ExtendedFunction{

    private static final Log log = LogFactory.getLog(ExecuteSQL.class);
    
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() < 4)  throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        FormulaValue sValue = (FormulaValue)argList.get(3);
        // Type code 2 means string, so the fourth argument must be the SQL text itself, which is
        // prepared as given rather than looked up by ID.
        if (sValue.nDataType != 2) throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        
        String sqlStr = sValue.sStringValue();
        String s = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        Collection<Map<String, Object>> value = null;

        try {
            Connection conn = getConnection();
            ps = conn.prepareStatement(sqlStr);

            // 设置参数
            if (argList.size() > 1) {
                // JDBC placeholders start at 1 while SQL parameters start at argument index 4, so
                // argument 4 binds to placeholder 1, argument 5 to placeholder 2, and so on.
                int preNum = 1;
                // argList的第0个参数是规则ID，第1个是映射串，第2个是是否只执行首行，第3个是SQL语句
                for (int i = 4; i < argList.size(); i++) {
                    // 从第4个参数开始是sql的参数；类型：2字符串，0整数，1浮点，8大整数，7小数
                    FormulaValue dtValue = (FormulaValue) argList.get(i);
                    if (dtValue.nDataType == 2) {
                        ps.setString(preNum, dtValue.sStringValue());
                    } else if (dtValue.nDataType == 0) {
                        ps.setInt(preNum, dtValue.nIntValue());
                    } else if (dtValue.nDataType == 1) {
                        ps.setFloat(preNum, dtValue.dFloatValue());
                    } else if (dtValue.nDataType == 8) {
                        // BigInteger.longValue keeps only the low 64 bits, so a value outside the
                        // long range binds as a different number.
                        ps.setLong(preNum, dtValue.bigIntegerValue().longValue());
                    } else if (dtValue.nDataType == 7) {
                        ps.setBigDecimal(preNum, dtValue.decimalValue());
                    } else {
                        if (log.isInfoEnabled())
                            log.info("参数类型不符，无法进行where条件计算");
                        throw new FormulaException("some parameters can not be fited");
                    }
                    
                    preNum++;
                }
            }
            rs = ps.executeQuery();
            value = handleQueryResult(rs);
            if(log.isInfoEnabled())
                log.info("查询" +sqlStr+"....完成");
        } catch (Exception e) {
            // Any failure from connecting, binding or querying, including the type error above,
            // becomes a FormulaException carrying only the original message.
            throw new FormulaException(e.getMessage());
        }finally{
            // Runs on success and failure alike; errors while closing or releasing are printed,
            // not thrown.
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                freeConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        FormulaValue result = new FormulaValue();
        
		String ruleId = ((FormulaValue) argList.get(0)).sStringValue();
		
		String ruleSetId = getRuleSetId();
		String mapStr = ((FormulaValue) argList.get(1)).sStringValue();
		boolean bExecFirst  = ((FormulaValue) argList.get(2)).bBooleanValue();
		Map<String,String> map = new HashMap<String,String>();
		// The mapping string has the form column:variable|column:variable;
		// "user_id:uid|name:uname" gives {user_id=uid, name=uname}. Blank entries are skipped, and
		// every other entry needs a colon, since indexOf gives -1 otherwise and substring throws.
		String mapArry[] =mapStr.split("\\|");
		for( int i=0;i<mapArry.length;i++){
			String tempStr = mapArry[i].trim();
			if(!tempStr.equals("")){
				int idx = tempStr.indexOf(":");
				String key = tempStr.substring(0,idx);
				map.put(tempStr.substring(0,idx),tempStr.substring(idx+1));
			}
		}
		if(log.isDebugEnabled())
			log.debug("映射条件为"+map);
		Iterator<Map<String,Object>> it = value.iterator();
		
		RuleSetInstance instance = new RuleSetInstance(ruleSetId);
		//循环计数
		int num = 0;
		try {
			//获取valueMap
			Map valueMap = getValueMap();
			//遍历
			while(it.hasNext()){
				Map<String,Object> temp = it.next();
				Iterator<String> itr = map.keySet().iterator();
				while (itr.hasNext()) {
					String key = itr.next();
					// Row keys are lowercased labels, so a mapping key with capitals stores null.
					// With the example mapping and row {user_id=5, name=a}, valueMap gets uid=5
					// and uname=a; values from earlier rows stay until overwritten.
					valueMap.put(map.get(key), temp.get(key));
				}
				num++;
				if(log.isInfoEnabled())
					log.info("开始执行第"+num+"轮循环，参数为"+valueMap);
				instance.fireTargetRules(ruleId,valueMap);
				// With the flag set the rule fires for the first row only, so the count is 0 or 1.
				if(bExecFirst) break;
			}
		} catch (Exception e) {
			throw new FormulaException("执行函数失败："+e.getMessage());
		} 

		result.nIntValue(num);
		return result;
    }
    
    
    /**
     * Reads the whole cursor into a list of row maps in result order; no rows gives an empty list.
     * Labels that differ only in case share one key, and the later column wins. Capacity colCount
     * with load factor 1 avoids resizing: 3 columns get 4 buckets and threshold 4.
     */
    private Collection<Map<String, Object>> handleQueryResult(ResultSet rs) throws SQLException{
        Collection<Map<String, Object>> colResult = null;
        String [] colNameList= null;
        if (rs == null) return null;
           
        ResultSetMetaData rmeta = rs.getMetaData();
        int colCount = rmeta.getColumnCount();
        colNameList = new String[colCount];
        for (int c = 1; c <=colCount ; c++) {
            colNameList[c-1] = rmeta.getColumnLabel(c).toLowerCase();
        }
                
        Map<String, Object> _TmpData ;

        colResult = new ArrayList<Map<String, Object>>();
        while (rs.next()) {
            _TmpData = new HashMap<String, Object>(colCount,1);
            for (int c = 1; c <= colCount ; c++) {
                _TmpData.put(colNameList[c- 1], rs.getObject(c));
            }
            colResult.add(_TmpData);
        }
        return colResult;
    }

}

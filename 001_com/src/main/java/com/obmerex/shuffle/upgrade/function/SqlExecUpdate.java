/*
 * Runs a data-changing SQL statement, found by its id through SqlManager, with the remaining
 * arguments bound to its placeholders in order, and returns the row count from executeUpdate as an
 * integer FormulaValue.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.db.sql.SqlManager;
import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.apache.commons.logging.LogFactory;

/**
 * 执行sql语句的扩展函数
 */
public class SqlExecUpdate extends ExtendedFunction {
    private static final org.apache.commons.logging.Log log = LogFactory
            .getLog(SqlExecUpdate.class);

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() < 1) {
            throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        }
        FormulaValue sValue = (FormulaValue) argList.get(0);
        // The first argument must carry type code 2, the code bound with setString below, and it
        // names the SQL rather than containing it.
        if (sValue.nDataType != 2) {
            throw new FormulaException("Invalid paramaters for the Function @ExecuteSQL('sql',value1,value2,....)!");
        }
        String sqlId = sValue.sStringValue();
        String sqlStr = SqlManager.getInstance().getSql(sqlId);
        if (sqlStr == null) {
            throw new FormulaException("SQL语句【" + sqlId + "】不存在");
        }
        PreparedStatement ps = null;
        int total = 0;
        try {
            Connection conn = getConnection();
            ps = conn.prepareStatement(sqlStr);
            if (argList.size() > 1) {
                // Argument i binds placeholder i directly because the SQL id occupies index 0. Any
                // type code outside the five handled here aborts before execution.
                for (int i = 1; i < argList.size(); i++) {
                    FormulaValue dtValue = (FormulaValue) argList.get(i);
                    if (dtValue.nDataType == 2) {
                        ps.setString(i, dtValue.sStringValue());
                    } else if (dtValue.nDataType == 0) {
                        ps.setInt(i, dtValue.nIntValue());
                    } else if (dtValue.nDataType == 1) {
                        ps.setFloat(i, dtValue.dFloatValue());
                    } else if (dtValue.nDataType == 8) {
                        ps.setLong(i, dtValue.bigIntegerValue().longValue());
                    } else if (dtValue.nDataType == 7) {
                        ps.setBigDecimal(i, dtValue.decimalValue());
                    } else {
                        log.info("参数类型不符，无法进行where条件计算");
                        throw new FormulaException("some parameters can not be fited");
                    }
                }
            }
            total = ps.executeUpdate();

        } catch (Exception e) {
            // Only the message survives; the FormulaException thrown for an unsupported type is
            // also caught here and rewrapped.
            throw new FormulaException(e.getMessage());
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                // The connection is released in every case; failures while closing are printed,
                // not thrown.
                freeConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FormulaValue stResult = new FormulaValue();
        // Type code 0 is the code whose values are bound with setInt, matching the integer count
        // stored next.
        stResult.nDataType = 0;
        stResult.nIntValue(total);
        return stResult;
    }
}

/*
 * Totals transaction amounts for one match value over a time window, using a per-statistic table
 * named SF_STAT_CACHE_ plus the upper-cased statId. getValue checks the five or six arguments and
 * makes sure the table exists, creating it and remembering the statId in a static cache. It parses
 * the transaction time to epoch milliseconds and passes everything to ShuffleStat1.getSum, with
 * the current amount when one is given. The returned float becomes a type 1 result, and the
 * connection from getConnection is released in a finally block whether or not the call succeeds.
 */
package com.obmerex.shuffle.upgrade.function;

import com.obmerex.shuffle.exception.FormulaException;
import com.obmerex.shuffle.formula.FormulaValue;
import com.obmerex.shuffle.upgrade.ext.ShuffleStat1;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
* @function: 按统计表 SF_STAT_CACHE_{statId} 累加指定周期内相同 (matchValue) 的交易金额, 可带当前交易金额 (transAmt). 
*/
public class SumTransAmt extends ExtendedFunction {
    private static final Log log = LogFactory.getLog(SumTransAmt.class);

    /**
     * Shared by all instances and guarded by synchronizing on itself, it holds statIds whose table
     * is known to exist, so the metadata lookup and CREATE TABLE are skipped for a statId already
     * recorded.
     */
    private static Map hmCache = new HashMap();

    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (log.isDebugEnabled()) {
            log.debug("invoke Function @SumTransAmt");
        }
        if (argList.size() < 5) {
            throw new FormulaException(
                    "Invalid paramaters for the Function @SumTransAmt('statId','matchvalue','period',span,'transTime',transAmt)!");
        }
        // The total stays 0 when the sixth argument has an unaccepted type or when more than six
        // arguments are given, because neither branch below then queries.
        float sumamt = 0;
        FormulaValue fv1 = (FormulaValue) argList.get(0); //statId
        FormulaValue fv2 = (FormulaValue) argList.get(1); //matchValue
        FormulaValue fv3 = (FormulaValue) argList.get(2); //period
        FormulaValue fv4 = (FormulaValue) argList.get(3); //span
        FormulaValue fv5 = (FormulaValue) argList.get(4); //transTime
        if (fv1.nDataType != 2
                || fv2.nDataType != 2
                || fv3.nDataType != 2
                || fv4.nDataType != 0
                || fv5.nDataType != 2) {
            throw new FormulaException(
                    "Invalid paramaters for the Function @SumTransAmt('statId','matchvalue','period',span,'transTime',transAmt)!");
        }

        try {
            Connection conn = this.getConnection();
            String statId = fv1.sStringValue();
            // For statId "a1" the table name is SF_STAT_CACHE_A1. Because the name is concatenated
            // into CREATE TABLE, isTableName restricts it to letters, digits, '_', '$' and '#', so
            // "a-1" is rejected.
            String tableName = "sf_stat_cache_" + statId;
            tableName = tableName.toUpperCase();
            if (!isTableName(tableName)) {
                // This is thrown inside the try, so the catch below rewraps it with the same
                // message.
                throw new FormulaException(
                        "Invalid statId for the Function @SumTransAmt: [" + statId + "]!");
            }
            synchronized (hmCache) {
            // The cache is keyed by the raw statId, so "a1" and "A1" are recorded separately
            // although they name the same table; the second simply finds it existing.
            if (!hmCache.containsKey(statId)) {
                DatabaseMetaData meta = conn.getMetaData();
                // The lookup uses the upper-cased name, the same spelling the CREATE TABLE below
                // uses.
                ResultSet set = meta.getTables(null, null, tableName, null);
                boolean exists;
                try {
                    exists = set.next();
                } finally {
                    set.close();
                }
                if (!exists) {
                    //创建统计中间表
                    String sqlstr = "CREATE TABLE " + tableName + "("
                            + "MATCHVALUE VARCHAR2(200) not null,"
                            + "TRANSTIME INTEGER not null," + "AMT NUMBER(18,2),"
                            + "primary key (MATCHVALUE, TRANSTIME)" + ")";
                    if (log.isDebugEnabled()) {
                        log.debug("执行统计中间表建表语句");
                        log.debug(sqlstr);
                    }
                    Statement smt = conn.createStatement();
                    try {
                        smt.execute(sqlstr);
                    } finally {
                        smt.close();
                    }
                }
                // The statId is recorded only after its table is found or created, so a failure
                // above leaves it unrecorded and the next call checks again.
                hmCache.put(statId, "1");
            }
            }
            String matchValue = fv2.sStringValue();
            String period = fv3.sStringValue();
            int span = fv4.nIntValue();
            SimpleDateFormat formattxt = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // The transaction time must match "yyyy-MM-dd HH:mm:ss" and is read in the JVM default
            // time zone; a ParseException ends up as a FormulaException.
            long transTime = formattxt.parse(fv5.sStringValue()).getTime();            
            if (argList.size() == 6) { // 有金额参数
                FormulaValue fv6 = (FormulaValue) argList.get(5);//交易金额
                // The amount is accepted as an int, float, big integer or decimal and read through
                // dFloatValue, so it always reaches getSum as a float.
                if (fv6.nDataType == 8
                        || fv6.nDataType == 7
                        || fv6.nDataType == 1
                        || fv6.nDataType == 0) {
                    float amt = fv6.dFloatValue();
                    if (log.isDebugEnabled()) {
                        log.debug("statId=" + statId + ";matchValue="
                                + matchValue + ";period=" + period + ";span="
                                + span + ";transTime=" + transTime
                                + ";transAmt=" + amt);
                    }
                    sumamt = new ShuffleStat1(tableName).getSum(conn,
                            matchValue, transTime, period, span, amt);
                }
            }
            else if (argList.size() == 5) { //无金额参数
                if (log.isDebugEnabled()) {
                    log.debug("statId=" + statId + ";matchValue=" + matchValue
                            + ";period=" + period + ";span=" + span
                            + ";transTime=" + transTime);
                }
                sumamt = new ShuffleStat1(tableName).getSum(conn, matchValue,
                        transTime, period, span);
            }
        }
        catch (Exception e) {
            // Every failure, including the invalid-statId one above, leaves as a FormulaException
            // with the original exception as its cause.
            throw new FormulaException(e.getMessage(), e);
        }
        finally {
            freeConnection();
        }
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 1;
        stResult.dFloatValue(sumamt);

        return stResult;
    }

    /**
     * Returns true only when every character is a letter, a digit, '_', '$' or '#';
     * Character.isLetterOrDigit also admits non-ASCII letters and digits.
     */
    private static boolean isTableName(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$'
                    && c != '#') {
                return false;
            }
        }
        return true;
    }
}

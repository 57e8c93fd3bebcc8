package com.obmerex.shuffle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This program sends and receives an object to a servlet
 */

public class SfClient {
    private static final Log log = LogFactory.getLog(SfClient . class);

    private String servletUrl = "http://localhost:8080/ShuffleRun/ShuffleRunServlet";

    public SfClient(String servletUrl){
        this.servletUrl = servletUrl;
    }

    public Object invokeServlet(String action,Map map)
    {
        Object retObj = null;
        OutputStream output = null;
        InputStream input = null;
        try //Send obj to servlet and read another object from it
        {
            URL url = new URL(servletUrl + "?" + action); //Create URL object

            if (log.isDebugEnabled())
                log.debug("URL is [" + servletUrl + "],"
                        + " Write obj is [" + String.valueOf(map) + "]"); //write obj

            //Open a connection to Servlet using URL
            URLConnection conn = url.openConnection();

            /* Warning: Without setting the following option to true, getOutputStream
             * will throw ProtocalException,i.e.
             * conn.getOutputStream() fails after a conn.getInputStream()
             * call. Must do conn.getInputStream() after conn.getOutputStream()
             */
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false); //don't want to use cached values
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (conn != null)
            {
                log.debug("Servlet Conn is [" + conn + "]");
            }
            if (map != null)
            {
                //Create ObjectOutputStream using the connection outputstream
                output = conn.getOutputStream();
                ObjectOutputStream ObjOut = new ObjectOutputStream(output);
                //Write obj to output stream
                ObjOut.writeObject(map);
                ObjOut.flush();
                ObjOut.close();
            }
            //Read from input stream using URL
            input = conn.getInputStream();

            //Create ObjectInputStream using the connection inputstream
            ObjectInputStream objectInput = new ObjectInputStream(input);
            if (objectInput != null)
            {
                log.debug("Servlet ObjectInputStream is [" + input + "]");
            }

            //Read from ObjectInputStream
            retObj = objectInput.readObject();
            if (retObj != null)
            {
                log.debug("Servlet Read obj is [" + retObj.toString() + "]");
            }
            objectInput.close();

        } //end try
        catch (Exception e)
        {
            log.error("e is ocuserd" + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(output);
            closeQuietly(input);
        }
        return retObj;
    }

    private static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                log.debug("close failed: " + e.getMessage());
            }
        }
    }

	public static void main (String args[])
	{
        String servletUrl = "http://localhost:8080/ShuffleRun/ShuffleRunServlet";
        //the map to form custmor info
        Map inputMap = new HashMap();

        inputMap.put( "IN_审批金额", "10000.89");
        inputMap.put( "IN_存量贷款余额", "120000.12");
        inputMap.put( "IN_申请人年龄", "38");
        inputMap.put( "IN_贷款期限", "59");
        inputMap.put( "IN_申请人性别", "10");
        inputMap.put( "IN_贷款到期日", "20201002");
        inputMap.put( "IN_申请人出生日期", "19831117");
        //组装RuleID,RuleSetID

        Map map = new HashMap();
        map.put("ruleSetId", "risk_resu_consume");
        map.put("ruleId", "risk_resu_05");
        map.put("input",inputMap);

        String action ="invokeRuleWithFields";

		Object ret = new SfClient(servletUrl).invokeServlet(action,map);
        log.info("收到响应：");
        log.info(ret);
	}
}

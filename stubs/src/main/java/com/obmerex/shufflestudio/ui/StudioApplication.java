/*
 * 替代规则编辑器客户端的同名类（编辑器是另一个程序，不在本项目中构建）：
 * 只保留客户端调用服务端的部分：把一个Map以Java序列化发往ShuffleServlet，读回一个应答对象。
 */
package com.obmerex.shufflestudio.ui;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StudioApplication {
	private static final Log log = LogFactory.getLog(StudioApplication.class);

	/** ShuffleServlet的地址，如http://localhost:8080/ShuffleRun/ShuffleServlet */
	public static String servletUrl = null;

	/**
	 * 调用ShuffleServlet
	 * 
	 * @param param
	 *            查询串，如"?method=getRule"
	 * @param map
	 *            请求参数
	 * @return 服务端应答的对象
	 */
	public static Object invokeServlet(String param, Map map) throws Exception {
		URL url = new URL(servletUrl + param);
		if (log.isDebugEnabled())
			log.debug("调用服务端[" + url + "]，参数[" + map + "]");
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream output = conn.getOutputStream();
		ObjectOutputStream objOut = new ObjectOutputStream(output);
		objOut.writeObject(map);
		objOut.flush();
		objOut.close();

		InputStream input = conn.getInputStream();
		ObjectInputStream objInput = new ObjectInputStream(input);
		try {
			return objInput.readObject();
		} finally {
			objInput.close();
		}
	}
}

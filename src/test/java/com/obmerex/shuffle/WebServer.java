/*
 * Starts one embedded Jetty that serves the real web app to every test in the JVM. url() is the
 * only method that starts it, so callers of port() must have called url() first, because server is
 * null until then.
 */
package com.obmerex.shuffle;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试辅助: 先由EngineSupport在Licence校验之后建立RuleBase并在JNDI中绑定数据源,
 * 再用嵌入的Jetty按真实的WEB-INF/web.xml启动应用(上下文/ShuffleRun). 整个测试JVM只启动一次.
 * 端口优先用8080(客户端main中写死的地址), 被占用时改用随机端口.
 */
public final class WebServer {

	private static final Log log = LogFactory.getLog(WebServer.class);

	public static final String CONTEXT_PATH = "/ShuffleRun";

	public static final int DEFAULT_PORT = 8080;

	/**
	 * Stays null until the first url() call. Access is guarded by the class lock of the
	 * synchronized methods.
	 */
	private static Server server;

	private WebServer() {
	}

	/** 启动(只一次)并返回应用地址, 如 http://localhost:8080/ShuffleRun */
	public static synchronized String url() {
		if (server == null) {
			EngineSupport.ruleBase();
			EngineSupport.dataSource();
			try {
				server = start(DEFAULT_PORT);
			} catch (IOException e) {
				log.warn("端口" + DEFAULT_PORT + "已被占用, 改用随机端口");
				try {
					server = start(0);
				} catch (Exception e1) {
					throw new IllegalStateException(e1);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return "http://localhost:" + port() + CONTEXT_PATH;
	}

	/** 实际监听的端口 */
	public static synchronized int port() {
		// Reads the port actually bound from the first connector, which is the only one
		// Server(int) creates.
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private static Server start(int port) throws Exception {
		Server jetty = new Server(port);
		// 管理页面(JSP): 注解配置调用apache-jsp的ServletContainerInitializer
		Configuration.ClassList.setServerDefault(jetty).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		WebAppContext context = new WebAppContext();
		context.setContextPath(CONTEXT_PATH);
		// These paths are relative to the working directory, so the tests must run from the
		// directory that contains 001_com.
		context.setResourceBase("001_com/src/main/webapp");
		context.setDescriptor("001_com/src/main/webapp/WEB-INF/web.xml");
		// 类都取自测试类路径, 与EngineSupport共用同一个RuleBase
		context.setParentLoaderPriority(true);
		// Makes a failing web-app startup throw out of jetty.start() instead of leaving the
		// context unavailable.
		context.setThrowUnavailableOnStartupException(true);
		jetty.setHandler(context);
		jetty.setStopAtShutdown(true);
		try {
			jetty.start();
		} catch (Exception e) {
			// Stops the partly started server so its connector is released before url() possibly
			// retries on a random port.
			jetty.stop();
			throw e;
		}
		return jetty;
	}
}

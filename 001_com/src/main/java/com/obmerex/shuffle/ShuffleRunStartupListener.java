/*
 * On web app startup, works out a settings root directory, publishes it as the system property
 * ROOTPATH, optionally configures log4j from a file under that root, and then calls
 * RuleBase.getInstance so the rule base is set up before requests arrive; shutdown only logs.
 */
package com.obmerex.shuffle;

import com.obmerex.shuffle.rule.RuleBase;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class ShuffleRunStartupListener implements ServletContextListener {
	private static Log logger = LogFactory.getLog(ShuffleRunStartupListener.class);

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Shuffle停止服务");
			}
		} catch (Exception e) {
			logger.error("停止服务失败！");
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();

		String rootPath = servletContext.getInitParameter("settingsRoot");

		// Only a "./"-relative settingsRoot is mapped through getRealPath; other values are used
		// as given, and a missing parameter falls back to the web app root.
		if (rootPath != null && rootPath.startsWith("./")) {
			rootPath = servletContext.getRealPath(rootPath);
		}

		if (rootPath == null) {
			rootPath = servletContext.getRealPath("/");
		}

		// Normalizing separators and adding a trailing slash lets rootPath + logSettingFile join
		// cleanly, e.g. "C:\app\conf" becomes "C:/app/conf/".
		rootPath = rootPath.replace('\\', '/');
		if (!rootPath.endsWith("/")) {
			rootPath += "/";
		}

		System.setProperty("ROOTPATH", rootPath);

		String logSettingFile = servletContext.getInitParameter("logSettingFile");
		if (logSettingFile != null) {
			initLog(rootPath + logSettingFile);
		}

		if (logger.isInfoEnabled()) {
			logger.info("Shuffle运行服务启动！");
		}

		/** 初始化规则库 */
		RuleBase.getInstance();
	}

	private void initLog(String logSettingFile) {
		// A ".xml" suffix picks DOMConfigurator; any other name is read as a properties file.
		if (logSettingFile.endsWith(".xml")) {
			DOMConfigurator.configure(logSettingFile);
		} else {
			PropertyConfigurator.configure(logSettingFile);
		}
	}
}

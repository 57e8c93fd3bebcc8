/*
 * Builds one shared test environment per JVM. home() copies the settings directory and a rewritten
 * shuffle.properties into a temp folder, then points the shuffle.configFile property at it.
 * ruleBase() creates the RuleBase through reflection, and dataSource() binds an H2 pool into JNDI.
 * Each accessor is synchronized and lazy and calls home() first, so the property is set before the
 * others run.
 */
package com.obmerex.shuffle;

import com.obmerex.shuffle.common.PropertiesLoader;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.spring.jndi.DataSource2JNDI;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

import org.apache.commons.io.FileUtils;

/**
 * 测试辅助: 把示例配置目录复制到临时目录, 指向它(系统属性shuffle.configFile),
 * 然后按getInstance()在Licence校验通过之后的做法建立RuleBase(私有构造方法、instance字段、init()).
 * 整个测试JVM只建立一次.
 */
public final class EngineSupport {

	private static File home;

	private static RuleBase ruleBase;

	private static DataSource dataSource;

	/** H2内存库, 每个连接都执行schema.sql */
	public static final String JDBC_URL = "jdbc:h2:mem:shuffle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

	private EngineSupport() {
	}

	/** 临时的配置目录(shufflepath) */
	public static synchronized File home() {
		if (home == null) {
			try {
				File root = Files.createTempDirectory("shuffle-test").toFile();
				home = new File(root, "settings");
				// Paths are relative to the working directory, so tests must run from the project
				// root.
				FileUtils.copyDirectory(new File("settings"), home);
				Properties props = new Properties();
				props.load(Files.newBufferedReader(new File("shuffle.properties").toPath(), StandardCharsets.UTF_8));
				props.setProperty("shufflepath", home.getAbsolutePath());
				// shufflepath and licenceFile are overridden to point inside the temp root; all
				// other loaded properties are kept.
				props.setProperty("licenceFile", new File(root, "shuffleLicence.lic").getAbsolutePath());
				File config = new File(root, "shuffle.properties");
				try (Writer w = Files.newBufferedWriter(config.toPath(), StandardCharsets.UTF_8)) {
					props.store(w, null);
				}
				System.setProperty("shuffle.configFile", config.getAbsolutePath());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return home;
	}

	/** 已通过Licence校验之后的RuleBase */
	public static synchronized RuleBase ruleBase() {
		if (ruleBase == null) {
			home();
			try {
				Constructor<RuleBase> constructor = RuleBase.class.getDeclaredConstructor();
				constructor.setAccessible(true);
				RuleBase rb = constructor.newInstance();
				// rb becomes the singleton before init() runs, so the field already holds it
				// during init.
				setInstance(rb);
				Method init = RuleBase.class.getDeclaredMethod("init");
				init.setAccessible(true);
				init.invoke(rb);
				ruleBase = rb;
			} catch (Exception e) {
				// A failure inside init() arrives as InvocationTargetException, kept as the cause.
				throw new IllegalStateException(e);
			}
		}
		// Restored on every call, because a test may have set the singleton to null.
		setInstance(ruleBase);
		return ruleBase;
	}

	/** 以shuffle.properties中的JNDIName在JNDI中绑定的H2数据源(DataSource2JNDI) */
	public static synchronized DataSource dataSource() {
		if (dataSource == null) {
			home();
			BasicDataSource ds = new BasicDataSource();
			ds.setDriverClassName("org.h2.Driver");
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the last connection
			// closes.
			ds.setUrl(JDBC_URL);
			Map<String, Object> dataSources = new HashMap<String, Object>();
			dataSources.put(PropertiesLoader.getInstance().getJNDIName(), ds);
			DataSource2JNDI binder = new DataSource2JNDI();
			binder.setDataSources(dataSources);
			try {
				binder.init();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			dataSource = ds;
		}
		return dataSource;
	}

	/** 设置RuleBase的单例, null时下一次getInstance()重新校验Licence */
	public static void setInstance(RuleBase rb) {
		try {
			Field field = RuleBase.class.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, rb);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 在配置目录下写一个文件 */
	public static File write(String path, String content) throws IOException {
		File file = new File(home(), path);
		// commons-io creates missing parent folders and overwrites an existing file.
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		return file;
	}
}

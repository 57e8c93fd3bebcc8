/*
 * Test helper that every servlet test goes through. start points StudioApplication at the embedded
 * server's ShuffleServlet, makes one call so that the servlet initializes, then redirects the
 * servlet's and the publish manager's static paths by reflection and runs the user manager's init.
 * start must come before any other call, and it configures only once per JVM. call and invoke send
 * a Map via StudioApplication.invokeServlet; login and the session form of call merge userName and
 * sessionId into each request.
 */
package com.obmerex.shuffleserver;

import com.obmerex.shuffle.EngineSupport;
import com.obmerex.shuffle.WebServer;
import com.obmerex.shuffleserver.manager.GeneralPublishManager;
import com.obmerex.shuffleserver.manager.GeneralUserManager;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 测试辅助: 以编辑器客户端(StudioApplication)调用嵌入服务器中的ShuffleServlet.
 * ShuffleServlet初始化时从启动目录的shuffle.properties读取shufflepath(即仓库的settings/),
 * 因此第一次调用之后把它的静态路径改到EngineSupport复制的临时配置目录, 测试不写仓库的settings/.
 */
public final class StudioClient {

	/**
	 * Guards start, which is synchronized so that concurrent callers configure only once.
	 */
	private static boolean started;

	private StudioClient() {
	}

	public static synchronized void start() throws Exception {
		if (started)
			return;
		StudioApplication.servletUrl = WebServer.url() + "/ShuffleServlet";
		// The reply is ignored; the call exists so the servlet finishes its own initialization
		// before its paths are overwritten.
		call("time", new HashMap());
		File home = EngineSupport.home();
		ShuffleServlet.shufflepath = home.getAbsolutePath();
		set(ShuffleServlet.class, "wrapperFolderPath", new File(home, "wrappers").getAbsolutePath());
		set(ShuffleServlet.class, "functionFilePath", new File(home, "function.xml").getAbsolutePath());
		set(GeneralPublishManager.class, "path", new File(home, "rules").getAbsolutePath());
		new GeneralUserManager().init();
		started = true;
	}

	/**
	 * Writes a static field (null target), even a private one; a name that does not exist throws
	 * NoSuchFieldException.
	 */
	private static void set(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static Object invoke(String method, Map map) throws Exception {
		return StudioApplication.invokeServlet("?method=" + method, map);
	}

	public static ReturnObj call(String method, Map map) throws Exception {
		// Throws ClassCastException for replies that are not ReturnObj, such as "function"; use
		// invoke for those.
		return (ReturnObj) invoke(method, map);
	}

	/** 键值对组成的请求参数 */
	public static Map map(Object... keyValues) {
		Map map = new HashMap();
		// Reads the arguments as alternating key and value, so map("a", 1, "b", 2) gives {a=1,
		// b=2}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a repeated
		// key keeps its last value.
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return map;
	}

	/** 登录, 返回带userName、sessionId的请求参数 */
	public static Map login(String userName) throws Exception {
		// The password sent equals the user name; a refused login throws with the server's
		// message.
		ReturnObj ret = call("login", map("userName", userName, "password", userName));
		if (!ret.isFlag())
			throw new IllegalStateException(ret.getInfo());
		return map("userName", userName, "sessionId", ((UserInfo) ret.getObj()).getSessionId());
	}

	/** 以登录用户的会话调用 */
	public static ReturnObj call(String method, Map session, Object... keyValues) throws Exception {
		Map map = map(keyValues);
		// The session entries are put last, so they override any userName or sessionId passed in
		// keyValues.
		map.putAll(session);
		return call(method, map);
	}
}

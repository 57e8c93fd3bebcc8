/*
 * Serves one HTTP endpoint for two clients: a desktop rule editor that exchanges serialized Java
 * objects, and a web management console that posts form fields and is answered by forwarding to
 * JSP pages. init loads shuffle.properties into the shared static props. It then derives file
 * paths and picks the user and publish manager classes, taking the servlet init parameter first,
 * then the property, then a built-in default. doPost reads the command from the first query pair.
 * It either hands off to doShuffleManage, or deserializes one body object with getObj, dispatches
 * it, and writes back one serialized result. Login state lives in the AccessManager singleton and,
 * for the console, in the HTTP session attributes userid and sessionId.
 */
package com.obmerex.shuffleserver;

import com.obmerex.shuffle.common.Utils;
import com.obmerex.shuffle.db.DbControl;
import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.upgrade.RuleSetInstance;
import com.obmerex.shuffleserver.factory.ServerFactory;
import com.obmerex.shuffleserver.manager.AccessManager;
import com.obmerex.shuffleserver.manager.ParameterManagerFactory;
import com.obmerex.shuffleserver.manager.PermissionException;
import com.obmerex.shuffleserver.manager.PublishManagerImpl;
import com.obmerex.shuffleserver.manager.UserManagerImpl;
import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public class ShuffleServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced by the "charset" property when readShufflePropertes finds one; used only when
	 * converting values for the getProperties command.
	 */
	private String charset = "UTF-8";
	/**
	 * Static, so every servlet instance and every caller of getServletProperty sees the same
	 * table, filled once by readShufflePropertes during init.
	 */
	public static Properties props = new Properties();
	/**
	 * Read from the "shufflepath" property; stays null when the key is absent, and the path
	 * strings built in init then start with the text "null".
	 */
	public static String shufflepath = null;
	/**
	 * Handed to factory.getFunctions for the "function" command; stays empty when the built path
	 * is blank.
	 */
	private static String functionFilePath = "";
	/**
	 * Stays empty unless the wrappers path names an existing directory when init runs.
	 */
	private static String wrapperFolderPath = "";
	private static String JNDIName = "";
	/**
	 * Used as the class name only when neither the servlet init parameter nor the property
	 * supplies a non-blank value; init loads it by reflection.
	 */
	private static String userManagerClass = "com.obmerex.shuffleserver.manager.GeneralUserManager";
	private static String publishManagerClass = "com.obmerex.shuffleserver.manager.GeneralPublishManager";
	/**
	 * Remains null when the class in userManagerClass fails to load or initialise; the login,
	 * getLoginUser and rule-set branches test for that case.
	 */
	private UserManagerImpl userManager = null;
	private PublishManagerImpl publishManager = null;
	/**
	 * The singleton that holds logged-in users and their session ids; both the object protocol and
	 * the web console check sessions against it.
	 */
	private AccessManager accessManager = AccessManager.getInstance();

	/**
	 * readShufflePropertes must run first, because every later step reads props. The manager
	 * instances are created last, after their class names are settled.
	 */
	@Override
	public void init() throws ServletException {
		// 读取配置文件
		readShufflePropertes();
		// 读取shufflepath参数
		shufflepath = props.getProperty("shufflepath");
		System.out.println("初始化参数：shufflepath=" + shufflepath);

		// 读取function.xml地址信息
		String param = shufflepath + "\\function.xml";
		// Swaps the hard-coded backslash for "/" on systems whose separator is "/"; the regex
		// "\\\\" matches one backslash, so "/opt/sf\function.xml" becomes "/opt/sf/function.xml".
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/"))
			param = param.replaceAll("\\\\", "/");
		if (param != null && param.trim().length() > 0) {
			// A path beginning with "./" is taken as relative to the web application root and is
			// prefixed with getRealPath("/").
			if (param.startsWith("./"))
				param = getServletContext().getRealPath("/") + param;
			param.replace('\\', '/');
			functionFilePath = param;
		}
		System.out.println("初始化参数：functionFilePath=" + functionFilePath);

		// 读取wrappers地址信息
		param = shufflepath + "\\wrappers";
		if (System.getProperty("file.separator") != null
				&& System.getProperty("file.separator").equals("/"))
			param = param.replaceAll("\\\\", "/");
		if (param != null && param.trim().length() > 0) {
			if (param.startsWith("./"))
				param = getServletContext().getRealPath("/") + param;
			param.replace('\\', '/');
			// The wrappers path is kept only if it exists and is a directory; otherwise
			// wrapperFolderPath keeps its current value.
			File folder = new File(param);
			if (folder.exists() && folder.isDirectory())
				wrapperFolderPath = param;
		}
		System.out.println("初始化参数：wrapperFolderPath=" + wrapperFolderPath);
		// 读取UserManager管理系统用户类
		param = getInitParameter("userManagerClass");
		if (param == null || param.trim().length() < 1)
			param = props.getProperty("userManagerClass");
		if (param != null && param.trim().length() > 0) {
			userManagerClass = param;
		}
		System.out.println("初始化参数：userManagerClass=" + userManagerClass);

		// 读取PublishManager发布管理类
		param = getInitParameter("publishManagerClass");
		if (param == null || param.trim().length() < 1)
			param = props.getProperty("publishManagerClass");
		if (param != null && param.trim().length() > 0) {
			publishManagerClass = param;
		}
		System.out.println("初始化参数：publishManagerClass=" + publishManagerClass);

		// 读取登录超时参数
		param = getInitParameter("loginTimeOut");
		if (param == null || param.trim().length() < 1)
			param = props.getProperty("loginTimeOut");
		if (param != null && param.trim().length() > 0) {
			// The timeout is changed only when configured, but beginCheckingTimeOut runs either
			// way, so the checker starts with AccessManager's own default when nothing is set.
			accessManager.setLoginTimeOut(param);
		}
		accessManager.beginCheckingTimeOut();
		System.out.println("初始化accessManager成功：loginTimeOut="
				+ accessManager.getLoginTimeOut());

		// 读取JNDIName
		param = getInitParameter("JNDIName");
		if (param == null || param.trim().length() < 1)
			param = props.getProperty("JNDIName");
		if (param != null && param.trim().length() > 0) {
			JNDIName = param;
			System.out.println("初始化参数：JNDIName=" + JNDIName);
		}
		try {
			// Class.forName(...).newInstance() needs a public no-argument constructor. Any
			// failure, including a class that is not a UserManagerImpl, is logged, and the servlet
			// still starts with userManager left null.
			userManager = (UserManagerImpl) Class.forName(userManagerClass)
					.newInstance();
			userManager.init();
			System.err.println("初始化userManager成功.");
		} catch (Exception e) {
			System.err.println("初始化userManager失败!");
			e.printStackTrace();
		}

		try {
			// Loaded the same way as userManager, but no init call is made on it here; on failure
			// it stays null and is still passed to factory.publish.
			publishManager = (PublishManagerImpl) Class.forName(
					publishManagerClass).newInstance();
			System.err.println("初始化publishManager成功.");
		} catch (Exception e) {
			System.err.println("初始化publishManager失败!");
			e.printStackTrace();
		}

		super.init();
	}

	/**
	 * 获取Servlet配置参数
	 * 
	 * @param key
	 *            关键字
	 * @return 参数值
	 */
	public static String getServletProperty(String key) {
		// Returns null when the key is absent or the properties file was never found.
		return props.getProperty(key);
	}

	/**
	 * Tries shuffle.properties in the process working directory first and falls back to the
	 * classpath root. If neither exists, props stays empty and init carries on with defaults.
	 */
	private void readShufflePropertes() {

		InputStream is = null;
		try {
			is = new FileInputStream("shuffle.properties");
		} catch (Exception e) {
			is = this.getClass().getResourceAsStream("/shuffle.properties");
		}
		if (is != null) {
			try {
				props.load(is);
				if (props.containsKey("charset")) {
					charset = props.getProperty("charset");
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the wrapperFolderPath
	 */
	public static String getWrapperFolderPath() {
		return wrapperFolderPath;
	}

	/**
	 * @return the JNDIName
	 */
	public static String getJNDIName() {
		return JNDIName;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET is handled exactly like POST, so a GET request that is not a shufflemanage call
		// still has its body read as a serialized object.
		doPost(request, response);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The query string is split by hand with no URL decoding. Pairs are read by position, so
		// "method=invokeshuffle&rs=Credit&rule=Score" gives params of length 3.
		String queryStr = request.getQueryString();
		String[] params = queryStr == null ? null : queryStr.split("&");
		String[] aParam = null;

		// 检查传入参数，param[0]必须是指令
		if (params == null || params.length < 1) {
			System.out.println("空指令");
			return;
		}
		aParam = params[0].split("=");
		String method = null;
		// Only the first pair is checked for the command. If its key is anything other than
		// "method", method stays null and the request ends with an empty response.
		if ("method".equals(aParam[0])) {
			method = aParam[1];
		}
		if (method == null) {
			System.out.println("无法识别的指令");
			return;
		}

		// The console branch returns before the content type is set and before the body is read as
		// an object, because that client posts form parameters. ISO-8859-1 is set so that
		// doShuffleManage can re-decode the raw bytes itself.
		if (method.equals("shufflemanage")) {
			request.setCharacterEncoding("iso-8859-1");
			this.doShuffleManage(request, response);
			return;
		}

		// 设置响应流
		response.setContentType("application/octet-stream");
		OutputStream outStream = response.getOutputStream();
		// Creating the ObjectOutputStream writes the serialization header at once, so every later
		// branch must answer with serialized objects on this stream.
		ObjectOutputStream objOutStream = new ObjectOutputStream(outStream);

		try {
			ServerFactory factory = new ServerFactory();
			// The body holds one object, cast to Map, that carries the command arguments. An empty
			// body gives null, so only commands that never touch map work without a body; the rest
			// fail into the catch below.
			Map map = (Map) getObj(request);
			ReturnObj obj = new ReturnObj();

			// 系统相关指令; 修改常量、变量和交易须已登录, 先从参数中取出userName和sessionId
			boolean modifying = method.matches("setConstant|setVariable|newTrans|removeTrans|updateTrans|saveTrans|saveTransByRule");
			String loginUser = modifying ? (String) map.remove("userName") : null;
			// Kept as the first branch so that a stale session stops every modifying command
			// before any factory call runs.
			if (modifying && !accessManager.checkSession(loginUser, (String) map.remove("sessionId"))) {
				obj = new ReturnObj(false, "用户[" + loginUser + "]操作超时，请重新登录！", null);
			} else if (method.equals("importParam")) {
				String ruleSetName = (String) map.get("ruleSetName");
				Map paramMap = ParameterManagerFactory
						.getInstance().getImportParameterClass()
						.getRuleSetParam(ruleSetName);
				obj = new ReturnObj(true, "获取参数成功.", paramMap);
			} else if (method.equals("getExtClass")) {
				obj = factory.getExtClass();
			} else if (method.equals("getConstant")) {
				obj = factory.getConstant();
			} else if (method.equals("setConstant")) {
				obj = factory.setConstant(map);
			} else if (method.equals("getVariable")) {
				obj = factory.getVariable();
			} else if (method.equals("setVariable")) {
				obj = factory.setVariable(map);
			} else if (method.equals("getGuideLine")) {
				obj = factory.getGuideLine();
			} else if (method.equals("getProperties")) {
				String propKey = (String) map.get("propKey");
				// The raw property value is converted with the configured charset; the flag is
				// false and no object is set when the result is null.
				String propValue = Utils.ISO2GB(props.getProperty(propKey), charset);
				if (propValue == null)
					obj.setFlag(false);
				else {
					obj.setFlag(true);
					obj.setObj(propValue);
				}
			} else if (method.equals("getTransList")) {
				obj = factory.getTransList(map);
			} else if (method.equals("newTrans")) {
				obj = factory.newTrans(map);
			} else if (method.equals("removeTrans")) {
				obj = factory.removeTrans(map);
			} else if (method.equals("updateTrans")) {
				obj = factory.updateTrans(map);
			} else if (method.equals("saveTrans")) {
				obj = factory.saveTrans(map);
			} else if (method.equals("saveTransByRule")) {
				String rulesetid = (String) map.get("rulesetid");
				String ruleid = (String) map.get("ruleid");
				Map transMap = (Map) map.get("transMap");
				obj = factory.saveTransByRule(rulesetid, ruleid, transMap);
			} else if (method.equals("getRules")) {
				// Puts RuleBase's ruleSets field into the response as it stands; its contents are
				// captured when writeObject serializes it.
				Map ruleSets = RuleBase.getInstance().ruleSets;
				obj.setFlag(true);
				obj.setInfo("获取规则信息成功");
				obj.setObj(ruleSets);
			} else if (method.equals("getRuleSet")) {
				obj = factory.getRuleSet(map);
			} else if (method.equals("getRule")) {
				obj = factory.getRule(map);
			} else if (method.equals("login")) {
				String userName = (String) map.get("userName");
				String password = (String) map.get("password");
				if (userManager == null)
					obj = new ReturnObj(false, "userManager未启动！", null);
				else {
					try {
						UserInfo userInfo = userManager.verifyUser(userName,
								password);
						if (accessManager.userHasLogin(userName))
							obj = new ReturnObj(false, "用户[" + userName
									+ "]已登录！", null);
						else {
							accessManager.registerUser(userInfo);
							obj = new ReturnObj(true, userName + "登录成功.",
									userInfo);
						}
					} catch (PermissionException e) {
						obj = new ReturnObj(false, e.getMessage(), null);
					}
				}
			} else if (method.equals("getLoginUser")) {
				String userName = (String) map.get("userName");
				String sessionId = (String) map.get("sessionId");
				if (userManager == null)
					obj = new ReturnObj(false, "userManager未启动！", null);
				else {
					try {
						UserInfo userInfo = accessManager.getUser(userName,
								sessionId);
						obj = new ReturnObj(true, userName + "成功.", userInfo);
					} catch (Exception e) {
						obj = new ReturnObj(false, e.getMessage(), null);
					}
				}
			} else if (method.equals("logoff")) {
				String userName = (String) map.get("userName");
				String sessionId = (String) map.get("sessionId");
				accessManager.unregisterUser(userName, sessionId);
				obj.setInfo("用户[" + userName + "]签退成功！");
			} else if (method.equals("invokeshuffle")) {
				if (params.length > 2) {
					System.out.println("invokeshuffle：" + queryStr);
					aParam = params[1].split("=");
					String ruleSetName = aParam[1];
					aParam = params[2].split("=");
					String ruleName = aParam[1];
					try {
						RuleSetInstance engine = new RuleSetInstance(ruleSetName);
						Map outPutValue = engine.fireTargetRules(ruleName, map);
						// The "retObj" entry of the engine output becomes the info text, so it
						// must be a String or null; the cast throws for any other type.
						obj.setInfo((String) outPutValue.get("retObj"));
						obj.setObj(outPutValue);
					} catch (Exception e) {
						System.out.println("invokeshuffle异常，信息如下：");
						e.printStackTrace();
						obj = new ReturnObj(false, e.getMessage(), null);
					}
				} else {
					System.out.println("无效的调用参数for：" + queryStr);
				}
			} else if (method.equals("time")) {
				// Formats the server's current time as 14 digits: year, month, day, hour, minute
				// and second.
				String time = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				if (time != null && time.length() > 0) {
					obj.setObj(time);
					obj.setFlag(true);
				} else {
					obj.setFlag(false);
				}
			} else if (method.equals("getAllRoles")) {
				obj = factory.getAllRoles();
			} else if (method.equals("getAllGroups")) {
				obj = factory.getAllGroups();
			} else if (method.equals("getAllUsers")) {
				obj = factory.getAllUsers();
			} else { // 操作规则集
				String userName = (String) map.get("userName");
				String sessionId = (String) map.get("sessionId");
				// 验证用户
				UserInfo aUser = null;
				if (userManager == null) {
					obj = new ReturnObj(false, "userManager未启动！", null);
				} else if (!userManager.userExist(userName)) {
					ReturnObj obj1 = new ReturnObj(false, "用户[" + userName
							+ "]不存在！", null);
					// These two early returns write the error themselves; the finally block still
					// flushes and closes the stream.
					objOutStream.writeObject(obj1);
					return;
				} else if (!accessManager.checkSession(userName, sessionId)) {
					obj = new ReturnObj(false, "用户[" + userName
							+ "]操作超时，请重新登录！", null);
					objOutStream.writeObject(obj);
					return;
				} else {// 获得用户权限
					// Permissions are fetched from userManager on each request, not taken from the
					// AccessManager registration.
					aUser = userManager.getUserInfo(userName);
					if (method.equals("function")) {
						// Sends the FunctionsWrapper itself rather than a ReturnObj, so the client
						// must expect that type for this command.
						FunctionsWrapper w = factory.getFunctions(functionFilePath);
						objOutStream.writeObject(w);
						return;
					} else if (method.equals("open")) {
						if (aUser.hasPermission("open"))
							obj = factory.open(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("list")) {
						// No permission check applies here; the rule-set list and the application
						// classification list are each returned as a nested ReturnObj under the
						// keys "ruleSets" and "appList".
						ReturnObj ruleSetList = factory.getAllRuleSet(map);
						ReturnObj appList = factory.getAllAppClassify(map);
						Map resultMap = new HashMap();
						resultMap.put("ruleSets", ruleSetList);
						resultMap.put("appList", appList);
						obj.setFlag(true);
						obj.setInfo("操作成功！");
						obj.setObj(resultMap);
					} else if (method.equals("create")) {
						if (aUser.hasPermission("create"))
							obj = factory.insertRuleSet(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("ifRuleSetExist")) {
						obj = factory.ifRuleSetExist(map);
					} else if (method.equals("save")) {
						// save, checkIn and checkOut all require the "edit" permission; the three
						// delete variants and deleteApp all require "delete".
						if (aUser.hasPermission("edit"))
							obj = factory.saveRuleSet(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("delete")) {
						if (aUser.hasPermission("delete"))
							obj = factory.deleteRuleSet(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("deleteUnpublished")) {
						if (aUser.hasPermission("delete"))
							obj = factory.deleteRuleSetUnpublished(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("deleteversion")) {
						if (aUser.hasPermission("delete"))
							obj = factory.deleteRuleSetVersion(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("checkIn")) {
						if (aUser.hasPermission("edit"))
							obj = factory.checkIn(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("checkOut")) {
						if (aUser.hasPermission("edit"))
							obj = factory.checkOut(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("history")) {/* 历史版本 */
						if (aUser.hasPermission("history")) {
							String ruleSetId = (String) map.get("rsId");
							obj = factory.queryVersions(ruleSetId);
						} else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("version")) { /* 历史版本 */
						if (aUser.hasPermission("history")) {
							String rsId = (String) map.get("rsId");
							String version = (String) map.get("version");
							// The version key joins the id and the version with a dot, so rsId
							// "rs01" and version "3" look up "rs01.3".
							obj = factory.getVersionWra(rsId + "." + version);
						} else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("retrieve")) {
						if (aUser.hasPermission("retrieve")) {
							obj = factory.retrieveVersion(map);
						} else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("publish")) {
						if (aUser.hasPermission("publish")) {
							// Passes the publishManager built in init, which is null if its class
							// failed to load.
							obj = factory.publish(map, publishManager);
						} else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("createApp")) {
						if (aUser.hasPermission("createApp"))
							obj = factory.createApp(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("deleteApp")) {
						if (aUser.hasPermission("delete"))
							obj = factory.deleteApp(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("move")) {
						if (aUser.hasPermission("move"))
							obj = factory.move(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("import")) {
						if (aUser.hasPermission("import"))
							obj = factory.importRS(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("rename")) {
						if (aUser.hasPermission("rename"))
							obj = factory.rename(map);
						else
							obj = new ReturnObj(false, "用户[" + userName
									+ "]没有操作[" + method + "]权限！", null);
					} else if (method.equals("recordStudioOperation")) {
						// Records the operation with no permission check beyond the session test
						// above.
						obj = factory.recordStudioOperation(map);
					}
				}
			}

			// Normal path. The finally block flushes and closes the stream again, and anything
			// thrown there is only logged.
			objOutStream.writeObject(obj);
			objOutStream.flush();
			objOutStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Tries to send the exception message as a false ReturnObj on the same stream; if
				// that write fails too, the error is only logged.
				objOutStream.writeObject(new ReturnObj(false, e.getMessage(), null));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} finally {
			try {
				if (objOutStream != null) {
					objOutStream.flush();
					objOutStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads exactly one object from the request body. Both the success path and the EOFException
	 * path clear the flag, so the loop body runs once. An empty body or ClassNotFoundException
	 * yields null. A rejected class raises InvalidClassException, an IOException, which propagates
	 * to doPost.
	 */
	public Object getObj(HttpServletRequest request) throws IOException {
		InputStream input = null;
		try {
			input = request.getInputStream();
		} catch (IOException e) {
			System.out.println("未接收到对象");
			e.printStackTrace();
		}
		ValidatingObjectInputStream ObjInput = new ValidatingObjectInputStream(input);
		// 只接受编辑器请求中的类型, 其他类型抛出InvalidClassException
		ObjInput.accept("java.lang.*", "java.util.*", "java.math.*", "java.sql.*", "com.obmerex.*", "[*");
		boolean flag = true;
		Object obj = null;
		try {
			while (flag) {
				try {
					obj = (Object) ObjInput.readObject();
					flag = false;
				} catch (EOFException e) {
					System.out.println(e.getMessage());
					flag = false;
				}
			}

		} catch (ClassNotFoundException e) {
			System.out.println("未接收到对象");
			e.printStackTrace();
		} finally {
			try {
				// Closing the object stream also closes the request input stream beneath it.
				if (ObjInput != null)
					ObjInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside a quoted SQL literal. Null
		// stays null, and string concatenation then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// 检查WEB管理端当前会话是否已登录
	private boolean isManageLoggedIn(HttpServletRequest request) {
		// getSession() creates a session when none exists, so a first-time visitor has no userid
		// attribute and is treated as not logged in.
		String userName = (String) request.getSession().getAttribute("userid");
		String sessionId = (String) request.getSession().getAttribute("sessionId");
		return userName != null && accessManager.checkSession(userName, sessionId);
	}

	/**
	 * Handles console actions chosen by the actionType form field, and answers by forwarding to
	 * JSP pages under ./shuffle/shufflemanage. A null actionType returns with no response, and any
	 * exception is only logged.
	 */
	public void doShuffleManage(HttpServletRequest request,
			HttpServletResponse response) {
		String actionType = request.getParameter("actionType");
		System.out
				.println("doShuffleManage规则WEB客户端管理,actionType=" + actionType);
		if (actionType == null)
			return;
		try {

			if (actionType.equals("login")) {
				String userid = request.getParameter("userid");
				String password = request.getParameter("password");
				try {
					UserInfo userInfo = userManager.verifyUser(userid, password);
					// A user already registered with AccessManager is sent to loginerror.jsp with
					// the userid in its query; only a new login stores session attributes.
					if (accessManager.userHasLogin(userid))
						request.getRequestDispatcher(
								"./shuffle/shufflemanage/loginerror.jsp?userid="
										+ userid).forward(request, response);
					else {
						accessManager.registerUser(userInfo);
						// These two attributes are what isManageLoggedIn and the logoff action
						// read back.
						request.getSession().setAttribute("userid", userid);
						request.getSession().setAttribute("sessionId",
								userInfo.getSessionId());
						request.getRequestDispatcher(
								"./shuffle/shufflemanage/indexFrame.jsp")
								.forward(request, response);
					}
				} catch (PermissionException e) {
					request.setAttribute("errormsg", e.getMessage());
					request.getRequestDispatcher(
							"./shuffle/shufflemanage/login.jsp").forward(
							request, response);
				}
			} else if (actionType.equals("logoff")) {
				String userName = (String) request.getSession().getAttribute(
						"userid");
				String sessionId = (String) request.getSession().getAttribute(
						"sessionId");
				accessManager.unregisterUser(userName, sessionId);
				request.getRequestDispatcher(
						"./shuffle/shufflemanage/login.jsp").forward(request,
						response);
			} else if (actionType.equals("saveConstant")) {
				// saveConstant and saveVar each send a visitor without a live session back to
				// login.jsp before touching the database.
				if (!isManageLoggedIn(request)) {
					request.getRequestDispatcher(
							"./shuffle/shufflemanage/login.jsp").forward(
							request, response);
					return;
				}
				String varid = request.getParameter("varid");
				String vartype = request.getParameter("vartype");
				String varvalue = request.getParameter("varvalue");
				// The request encoding was set to ISO-8859-1, so each raw byte became one char.
				// getBytes recovers the bytes, and decoding them as GBK rebuilds the text, turning
				// two bytes of one GBK character into one char.
				varvalue = new String(varvalue.getBytes("iso-8859-1"), "GBK");
				String vardesc = request.getParameter("vardesc");
				vardesc = new String(vardesc.getBytes("iso-8859-1"), "GBK");
				DbControl db = DbControl.getInstance();
				// Builds the UPDATE by concatenation, with each value passed through escapeSql;
				// the row is chosen by constant_id.
				db.singleExecute("update sf_constant set constant_type='"
						+ escapeSql(vartype) + "',constant_value='" + escapeSql(varvalue)
						+ "',constant_desc='" + escapeSql(vardesc)
						+ "' where constant_id='" + escapeSql(varid) + "'");
				request.getRequestDispatcher(
						"./shuffle/shufflemanage/constantList.jsp").forward(
						request, response);
			} else if (actionType.equals("saveVar")) {
				if (!isManageLoggedIn(request)) {
					request.getRequestDispatcher(
							"./shuffle/shufflemanage/login.jsp").forward(
							request, response);
					return;
				}
				String varid = request.getParameter("varid");
				String vartype = request.getParameter("vartype");
				String varvalue = request.getParameter("varvalue");
				varvalue = new String(varvalue.getBytes("iso-8859-1"), "GBK");
				String vardesc = request.getParameter("vardesc");
				vardesc = new String(vardesc.getBytes("iso-8859-1"), "GBK");
				DbControl db = DbControl.getInstance();
				db.singleExecute("update sf_var set var_type='" + escapeSql(vartype)
						+ "',var_value='" + escapeSql(varvalue) + "',var_desc='" + escapeSql(vardesc)
						+ "' where var_id='" + escapeSql(varid) + "'");
				// Reloads variables into RuleBase after the update so the running engine sees the
				// new values; the saveConstant action does no such reload.
				RuleBase.getInstance().initVariable();
				request.getRequestDispatcher(
						"./shuffle/shufflemanage/varList.jsp").forward(request,
						response);
			} else if (actionType.equals("exportRuleTable2Excel")) {
				this.exportRuleTable2Excel(request, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a one-sheet .xls: row 0 holds a title merged over five columns, row 1 the ids, row 2
	 * the column headers, and the rule rows start at row 3. The file name is
	 * "<ruleSetId>_<ruleId>.xls".
	 */
	public void exportRuleTable2Excel(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String ruleSetId = request.getParameter("ruleSetId");
		String ruleId = request.getParameter("ruleId");
		response.setHeader("Content-Disposition", "attachment;filename=\""
				+ ruleSetId + "_" + ruleId + ".xls" + "\"");
		response.setHeader("Cache-Control",
				"must-revalidate, post-check=0, pre-check=0");
		response.setHeader("Pragma", "public");
		// Sets the Expires header one second after the time of the response.
		response.setDateHeader("Expires", System.currentTimeMillis() + 1000);
		response.setContentType("application/vnd.ms-excel");
		ServletOutputStream out = response.getOutputStream();
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow row;
		HSSFCell cell;
		// POI column widths are given in units of 1/256 of a character width.
		sheet.setColumnWidth((short) 0, (short) (5000));
		sheet.setColumnWidth((short) 1, (short) (2500));
		sheet.setColumnWidth((short) 2, (short) (3000));
		sheet.setColumnWidth((short) 3, (short) (10000));
		sheet.setColumnWidth((short) 4, (short) (5000));
		// The UTF-16 flag lets the old HSSF API store the Chinese sheet name.
		workbook.setSheetName(0, "Shuffle规则引擎决策表", HSSFWorkbook.ENCODING_UTF_16);
		HSSFCellStyle style;
		// 第一行样式
		HSSFCellStyle style1 = workbook.createCellStyle();
		style1.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);// 垂直
		style1.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 水平
		HSSFFont font1 = workbook.createFont();
		font1.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font1.setFontHeightInPoints((short) 15);
		style1.setFont(font1);
		style1.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);// 针对背景色的选项
		style1.setFillForegroundColor((short) 17);
		style1.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style1.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style1.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style1.setBorderBottom(HSSFCellStyle.BORDER_THIN);

		// 第二行样式
		HSSFCellStyle style2 = workbook.createCellStyle();
		style2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);// 垂直
		style2.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 水平
		HSSFFont font2 = workbook.createFont();
		font2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font2.setFontHeightInPoints((short) 10);
		style2.setFont(font2);
		style2.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);// 针对背景色的选项
		style2.setFillForegroundColor((short) 57);
		style2.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style2.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style2.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style2.setBorderBottom(HSSFCellStyle.BORDER_THIN);

		// 第三行样式
		HSSFCellStyle style3 = workbook.createCellStyle();
		style3.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);// 垂直
		style3.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 水平
		HSSFFont font3 = workbook.createFont();
		font3.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font3.setFontHeightInPoints((short) 10);
		style3.setFont(font3);
		style3.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);// 针对背景色的选项
		style3.setFillForegroundColor((short) 42);
		style3.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style3.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style3.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style3.setBorderBottom(HSSFCellStyle.BORDER_THIN);

		// 第一行
		row = sheet.createRow((short) 0);
		row.setHeightInPoints((float) 22);

		cell = row.createCell((short) 0);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		// Each text cell gets UTF-16 encoding so that Chinese text is kept in this POI version.
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		cell.setCellValue("【Shuffle规则引擎决策表】");
		cell.setCellStyle(style1);
		// Empty cells 1 to 4 are created so that setRegionStyle finds non-null cells and the
		// border covers the whole merged title.
		row.createCell((short) 1);
		row.createCell((short) 2);
		row.createCell((short) 3);
		row.createCell((short) 4);
		// 合并单元格
		Region r1 = new Region(0, (short) 0, 0, (short) 4);
		this.setRegionStyle(sheet, r1, style1);
		sheet.addMergedRegion(r1);

		// 第二行
		row = sheet.createRow((short) 1);
		row.setHeightInPoints((float) 17);
		cell = row.createCell((short) 0);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		cell.setCellValue("规则集ID：" + ruleSetId + "   规则ID：" + ruleId);
		cell.setCellStyle(style2);
		row.createCell((short) 1);
		row.createCell((short) 2);
		row.createCell((short) 3);
		row.createCell((short) 4);
		// 合并单元格
		Region r2 = new Region(1, (short) 0, 1, (short) 4);
		this.setRegionStyle(sheet, r2, style2);
		sheet.addMergedRegion(r2);

		// 第三行
		row = sheet.createRow((short) 2);
		// Header cells are styled one by one; no merged region is made for row 2.
		cell = row.createCell((short) 0);
		cell.setCellStyle(style3);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		cell.setCellValue("指标项");
		cell = row.createCell((short) 1);
		cell.setCellStyle(style3);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		cell.setCellValue("权重");
		cell = row.createCell((short) 2);
		cell.setCellStyle(style3);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		cell.setCellValue("类型");
		cell = row.createCell((short) 3);
		cell.setCellStyle(style3);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		cell.setCellValue("规则");
		cell = row.createCell((short) 4);
		cell.setCellStyle(style3);
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		cell.setCellValue("得分");

		// 真实数据
		style = workbook.createCellStyle();
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);// 垂直
		style.setAlignment(HSSFCellStyle.ALIGN_LEFT);// 水平
		HSSFFont font = workbook.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setFontHeightInPoints((short) 10);
		style.setFont(font);
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);// 针对背景色的选项
		style.setFillForegroundColor((short) 31);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);

		// 真实数据
		Map map = new HashMap();
		map.put("ruleSetId", ruleSetId);
		map.put("ruleId", ruleId);
		String param = "?method=getRule";
		if (StudioApplication.servletUrl == null)
			StudioApplication.servletUrl = request.getScheme()
					+ "://"
					+ request.getLocalAddr()
					+ ":"
					+ request.getServerPort()
					+ request.getContextPath()
					+ "/"
					+ "ShuffleServlet";
		// The getRule command is handled before the session-checked branch in doPost, so the map
		// needs only ruleSetId and ruleId.
		Object obj = StudioApplication.invokeServlet(param, map);
		// When the call fails, the workbook is written with only the three heading rows.
		if (((ReturnObj) obj).isFlag()) {
			RulesTableWrapper rule = (RulesTableWrapper) ((ReturnObj) obj)
					.getObj();
			// Each element is a Map that carries the keys id, name, weight, type, formula and
			// score.
			List luo = rule.getListUO();
			Map hmRow = new HashMap();
			Map hmCount = new HashMap();
			if (luo != null && luo.size() > 0) {
				// Rows sharing an id are grouped. hmRow keeps the sheet row of the first
				// occurrence as a String, and hmCount counts occurrences. For ids A, A, B this
				// gives hmRow {A:"3", B:"5"} and hmCount {A:2, B:1}.
				for (int i = 0; i < luo.size(); i++) {
					Map hm = (Map) luo.get(i);
					String key = (String) hm.get("id");
					if (!hmRow.containsKey(key))
						hmRow.put(key, String.valueOf(i + 3));
					Integer count;
					if (hmCount.containsKey(key)) {
						count = (Integer) hmCount.get(key);
						// count++ unboxes, increments and reboxes into a new Integer, which is
						// then stored back by put.
						count++;
					} else {
						count = new Integer(1);
					}
					hmCount.put(key, count);
					// List index i goes to sheet row i+3, below the three heading rows.
					row = sheet.createRow((short) i + 3);
					// Name and weight are written only on an id's first row; later rows get empty
					// cells in columns 0 and 1, which are merged below.
					if (count.intValue() == 1) {
						// 指标项
						cell = row.createCell((short) 0);
						cell.setCellStyle(style);
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setEncoding(HSSFCell.ENCODING_UTF_16);
						cell.setCellValue((String) hm.get("name"));
						// 权重
						cell = row.createCell((short) 1);
						cell.setCellStyle(style);
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setEncoding(HSSFCell.ENCODING_UTF_16);
						cell.setCellValue((String) hm.get("weight"));
					} else {
						row.createCell((short) 0);
						row.createCell((short) 1);
					}
					// 类型
					cell = row.createCell((short) 2);
					cell.setCellStyle(style);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setEncoding(HSSFCell.ENCODING_UTF_16);
					cell.setCellValue((String) hm.get("type"));
					// 规则
					cell = row.createCell((short) 3);
					cell.setCellStyle(style);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setEncoding(HSSFCell.ENCODING_UTF_16);
					cell.setCellValue((String) hm.get("formula"));
					// 得分
					cell = row.createCell((short) 4);
					cell.setCellStyle(style);
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setEncoding(HSSFCell.ENCODING_UTF_16);
					cell.setCellValue((String) hm.get("score"));
				}
				// 合并单元格
				Iterator it = hmCount.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					Integer count = (Integer) hmCount.get(key);
					// Merges columns 0 and 1 from the first row of the id down over count rows;
					// with A at rows 3 to 4 this gives rows 3 to 4. The merge fits the data only
					// when rows with the same id are consecutive in the list.
					if (count.intValue() > 1) {
						int rownum = Integer.parseInt((String) hmRow.get(key));
						// 第一列
						Region region = new Region(rownum, (short) 0, rownum
								+ count.intValue() - 1, (short) 0);
						this.setRegionStyle2(sheet, region, style);
						sheet.addMergedRegion(region);
						// 第二列
						region = new Region(rownum, (short) 1, rownum
								+ count.intValue() - 1, (short) 1);
						this.setRegionStyle2(sheet, region, style);
						sheet.addMergedRegion(region);
					}
				}
			}
		}

		// The workbook is written to the response stream and flushed; the stream is not closed
		// here.
		workbook.write(out);
		out.flush();
	}

	/**
	 * Applies the style to every existing cell of each row in the region, but only when the region
	 * spans more than one column. Every row in the region must already exist, or getRow returns
	 * null.
	 */
	private void setRegionStyle(HSSFSheet sheet, Region region, HSSFCellStyle cs) {
		for (int i = region.getRowFrom(); i <= region.getRowTo(); i++) {
			HSSFRow row = sheet.getRow(i);
			if (region.getColumnFrom() != region.getColumnTo()) {
				for (int j = region.getColumnFrom(); j <= region.getColumnTo(); j++) {
					HSSFCell cell = row.getCell((short) j);
					if (cell != null) {
						cell.setCellStyle(cs);
					}
				}
			}
		}
	}
	/**
	 * Styles only the first column's cell in each row of the region; used for the one-column
	 * vertical merges in the data rows, whose rows are all created beforehand.
	 */
	private void setRegionStyle2(HSSFSheet sheet, Region region, HSSFCellStyle cs) {
		for (int i = region.getRowFrom(); i <= region.getRowTo(); i++) {
			HSSFRow row = sheet.getRow(i);
			HSSFCell cell = row.getCell((short) region.getColumnFrom());
			if (cell != null) {
				cell.setCellStyle(cs);
			}
		}
	}
}

/*
 * Reads a Java-serialized request map from the HTTP body, picks one of five rule actions from the
 * query string, and writes back one serialized HashMap whose "flag" is "true" or "false" and whose
 * "info" holds a message or the rule output. doPost checks the action before reading anything.
 * parseRequest then reads the body through an ObjectInputStream whose resolveClass asks
 * isAllowedClass about each class name against the package prefix list. Enabling and disabling
 * rules go through the shared RuleBase singleton and RuleBaseLoader. Rule and transaction calls
 * each build a new RuleSetInstance per request.
 */
package com.obmerex.shuffle;

import com.obmerex.shuffle.rule.RuleBase;
import com.obmerex.shuffle.rule.RuleBaseLoader;
import com.obmerex.shuffle.rule.RuleSet;
import com.obmerex.shuffle.upgrade.RuleSetInstance;
import com.yucheng.cmis.pub.CMISDomain;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 规则运行Servlet处理类
 */
public class ShuffleRunServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(ShuffleRunServlet.class);

	/** 请求数据允许包含的类所在的包 */
	private static final String[] ALLOWED_PACKAGES = { "java.lang.",
			"java.util.", "java.math.", "java.sql.", "com.obmerex.shuffle.",
			"com.yucheng.cmis." };

	/**
	 * Help text appended to the "info" of an illegal-action reply, listing the accepted action
	 * names.
	 */
	private static final String induct = "\n 当前支持的操作有"
			+ "\n startRule（将规则运行状态改为启用，入参为ruleSetId、ruleId）;"
			+ "\n stopRule（将规则运行状态改为停用，入参为ruleSetId、ruleId）;"
			+ "\n invokeRuleWithFields（传统方式规则调用，入参为ruleSetId、ruleId、input）;"
			+ "\n invokeRuleWithDomains（域方式规则调用，入参为ruleSetId、ruleId、input）;"
			+ "\n invokeTrans（交易调用，入参为input）";

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so the action still comes from the query string and
		// the body is still deserialized.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The whole query string is the action, as in ".../ShuffleRunServlet?startRule", not a
		// named parameter; matching is case-insensitive, so "STARTRULE" is accepted too.
		String action = request.getQueryString();
		log.info("新收到一个请求，请求动作：" + action);
		Map ret = new HashMap();
		if (action == null
				|| !(action.equalsIgnoreCase("startRule")
				|| action.equalsIgnoreCase("stopRule")
				|| action.equalsIgnoreCase("invokeRuleWithFields")
				|| action.equalsIgnoreCase("invokeRuleWithDomains")
				|| action.equalsIgnoreCase("invokeTrans"))) {
			log.warn("请求动作参数非法，不处理直接返回！");
			ret.put("flag", "false");
			ret.put("info", "传入的操作参数非法！" + induct);
			// An illegal action is answered before the body is read, so nothing is deserialized,
			// yet the reply keeps the same serialized-map shape.
			response.setContentType("application/octet-stream");
			OutputStream outStream = response.getOutputStream();
			ObjectOutputStream objOutStream = new ObjectOutputStream(outStream);
			objOutStream.writeObject(ret);
			objOutStream.flush();
			objOutStream.close();
			objOutStream = null;/** 关闭IO流 */
			return;
		}

		// A null from parseRequest (class not found) becomes an empty map, so every lookup below
		// yields null. An InvalidClassException from the class check is an IOException and leaves
		// doPost before any reply is written.
		Map reqMap = parseRequest(request);
		if (reqMap == null)
			reqMap = new HashMap();
		log.info("请求数据：" + reqMap);
		String method = action;
		response.setContentType("application/octet-stream");
		OutputStream outStream = response.getOutputStream();
		// Constructing the ObjectOutputStream writes the stream header at once; doing it before
		// the try lets the catch block still write errRet on the same stream.
		ObjectOutputStream objOutStream = new ObjectOutputStream(outStream);
		try {
			if (method.equalsIgnoreCase("startRule")) {
				String ruleSetId = (String) reqMap.get("ruleSetId");
				String ruleId = (String) reqMap.get("ruleId");
				if (ruleSetId == null || ruleId == null) {
					ret.put("flag", "false");
					ret.put("info", "参数不完整，规则集或者规则ID未传入");
					log.warn("参数不完整，规则集或者规则ID未传入");
				} else {
					// Only the rule set lookup upper-cases the id, e.g. "risk_resu_consume" is
					// looked up as "RISK_RESU_CONSUME"; containsRule, getRule and
					// saveAndRefreshRuleFile get the ids as sent.
					RuleSet ruleSet = RuleBase.getInstance().getRuleSet(
							ruleSetId.toUpperCase());
					// In the enable branch the in-memory rule's runStatus is set to 0 first, then
					// status "0" is saved to the rule file and the file is reloaded.
					if (!ruleSet.containsRule(ruleId)) {
						log.warn("规则集【" + ruleSetId + "】的中的规则【" + ruleId
								+ "】不存在！");
						ret.put("flag", "false");
						ret.put("info", "规则集【" + ruleSetId + "】的中的规则【"
								+ ruleId + "】不存在！");

					} else {
						// 改为启用
						ruleSet.getRule(ruleId).runStatus = 0;
						// 保存完成后，对规则文件进行加载
						RuleBaseLoader.saveAndRefreshRuleFile(ruleSetId, ruleId,
								"0");
						log.info("规则集【" + ruleSetId + "】的中的规则【" + ruleId
								+ "】状态已转为启用！");
						ret.put("flag", "true");
						ret.put("info", "规则状态已转为启用！");
					}
				}
			} else if (method.equalsIgnoreCase("stopRule")) {
				String ruleSetId = (String) reqMap.get("ruleSetId");
				String ruleId = (String) reqMap.get("ruleId");
				if (ruleSetId == null || ruleId == null) {
					ret.put("flag", "false");
					ret.put("info", "参数不完整，规则集或者规则ID未传入");
					log.warn("参数不完整，规则集或者规则ID未传入");
				} else {
					RuleSet ruleSet = RuleBase.getInstance().getRuleSet(
							ruleSetId.toUpperCase());
					if (!ruleSet.containsRule(ruleId)) {
						log.warn("规则集【" + ruleSetId + "】的中的规则【" + ruleId
								+ "】不存在！");
						ret.put("flag", "false");
						ret.put("info", "规则集【" + ruleSetId + "】的中的规则【"
								+ ruleId + "】不存在！");
					} else {
						// 改为停用，保存完成后，对规则文件进行加载
						RuleBaseLoader.saveAndRefreshRuleFile(ruleSetId, ruleId,
								"2");
						log.info("规则集【" + ruleSetId + "】的中的规则【" + ruleId
								+ "】状态已转为停用！");
						ret.put("flag", "true");
						ret.put("info", "规则状态已转为停用！");
					}
				}
			} else if (method.equalsIgnoreCase("invokeRuleWithFields")) {
				String ruleSetId = (String) reqMap.get("ruleSetId");
				String ruleId = (String) reqMap.get("ruleId");
				Map input = (Map) reqMap.get("input");
				// A new RuleSetInstance is made per call; an exception is recorded in ret, so the
				// flag check below skips reading output.
				RuleSetInstance ins = new RuleSetInstance(ruleSetId, ruleId);
				Map output = null;
				try {
					output = ins.fireTargetRules(input);
				} catch (Exception e) {
					ret.put("flag", "false");
					ret.put("info", "调用规则发生异常，异常信息：" + e);
					e.printStackTrace();
				}
				// "flag" is present here only when the call threw; otherwise success depends on
				// whether the output map holds the key "异常信息", and the whole output map becomes
				// "info" either way.
				if (!ret.containsKey("flag")) {
					if (!output.containsKey("异常信息")) {
						ret.put("flag", "true");
					} else {
						ret.put("flag", "false");
					}
					ret.put("info", output);
				}
			} else if (method.equalsIgnoreCase("invokeRuleWithDomains")) {
				String ruleSetId = (String) reqMap.get("ruleSetId");
				String ruleId = (String) reqMap.get("ruleId");
				// The generic cast is unchecked, so the list's element types are not verified at
				// this point.
				List<CMISDomain> domainList = (List<CMISDomain>) reqMap
						.get("input");
				RuleSetInstance ins = new RuleSetInstance(ruleSetId, ruleId);
				Map output = null;
				try {
					output = ins.fireTargetRulesWithDomain(ruleId, domainList);
				} catch (Exception e) {
					ret.put("flag", "false");
					ret.put("info", "调用规则发生异常，异常信息：" + e);
					e.printStackTrace();
				}
				if (!ret.containsKey("flag")) {
					if (!output.containsKey("异常信息")) {
						ret.put("flag", "true");
					} else {
						ret.put("flag", "false");
					}
					ret.put("info", output);
				}
			} else if (method.equalsIgnoreCase("invokeTrans")) {
				// Transactions are selected by "transId" rather than rule set and rule ids, using
				// the no-argument RuleSetInstance.
				String transId = (String) reqMap.get("transId");
				Map input = (Map) reqMap.get("input");
				RuleSetInstance ins = new RuleSetInstance();
				Map output = null;
				try {
					output = ins.fireTargetTrans(transId, input);
				} catch (Exception e) {
					ret.put("flag", "false");
					ret.put("info", "调用交易发生异常，异常信息：" + e);
					e.printStackTrace();
				}
				if (!ret.containsKey("flag")) {
					if (!output.containsKey("异常信息")) {
						ret.put("flag", "true");
					} else {
						ret.put("flag", "false");
					}
					ret.put("info", output);
				}
			} else {
				ret.put("flag", "false");
				ret.put("info", "传入的操作参数非法！" + induct);
			}

			// Exactly one object is written on success; an exception thrown in any branch, such as
			// a ClassCastException from a mistyped request value, reaches the catch, which writes
			// errRet instead.
			objOutStream.writeObject(ret);
		} catch (Exception e) {
			log.error("处理请求异常！异常信息：" + e.getMessage());
			e.printStackTrace();
			Map errRet = new HashMap();
			errRet.put("flag", "false");
			errRet.put("info", "处理请求发生异常，异常信息：" + e);
			try {
				objOutStream.writeObject(errRet);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} finally {
			try {
				// Flushing and closing here also closes the servlet's response output stream.
				if (objOutStream != null) {

					objOutStream.flush();
					objOutStream.close();
					objOutStream = null;
				}

			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}

	}

	/**
	 * 将Http请求中的Object解析，返回解析后的map
	 * 
	 * @param request
	 * @return 解析后的map，类无法解析时为null
	 * @throws IOException
	 */
	private Map parseRequest(HttpServletRequest request) throws IOException {
		// Stays null only when a ClassNotFoundException is caught; a body holding any non-Map
		// object yields an empty map.
		Map reqMap = null;
		ObjectInputStream stream = new ObjectInputStream(
				request.getInputStream()) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				// Called for each class descriptor met during readObject, nested field types and
				// array classes included, before super.resolveClass loads anything. The
				// InvalidClassException is not caught below, since only ClassNotFoundException is,
				// so it reaches doPost.
				if (!isAllowedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"不支持的请求数据类型");
				}
				return super.resolveClass(desc);
			}
		};
		try {
			Object req = stream.readObject();
			if (req instanceof Map) {
				reqMap = (Map) req;
			} else {
				reqMap = new HashMap();
			}
		} catch (ClassNotFoundException e1) {
			log.error("解析请求数据发生异常，异常信息：" + e1.getMessage());
			e1.printStackTrace();
		} finally {
			if (stream != null) {
				// Closing the ObjectInputStream also closes the request input stream.
				stream.close();
				stream = null;
			}
		}
		return reqMap;
	}

	/**
	 * Matches by plain string prefix, so "java.util." also admits subpackages such as
	 * java.util.concurrent. Array names are stripped first: "[[Ljava.lang.String;" becomes
	 * "java.lang.String" and passes, while "[I" becomes "I", whose length of 1 marks a primitive
	 * array and passes at once.
	 */
	private static boolean isAllowedClass(String name) {
		String n = name;
		if (n.startsWith("[")) {
			while (n.startsWith("[")) {
				n = n.substring(1);
			}
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		for (String p : ALLOWED_PACKAGES) {
			if (n.startsWith(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 测试main
	 */
	public static void main(String[] args) {
		// Manual client run that posts a sample invokeRuleWithFields request, with every input
		// value given as a string, to a local servlet URL through SfClient and logs the reply.
		String servletUrl = "http://localhost:8080/ShuffleRun/ShuffleRunServlet";
		Map inputMap = new HashMap();
		inputMap.put("IN_审批金额", "10000.89");
		inputMap.put("IN_存量贷款余额", "120000.12");
		inputMap.put("IN_申请人年龄", "38");
		inputMap.put("IN_贷款期限", "59");
		inputMap.put("IN_申请人性别", "10");
		inputMap.put("IN_贷款到期日", "20201002");
		inputMap.put("IN_申请人出生日期", "19831117");

		Map map = new HashMap();
		map.put("ruleSetId", "risk_resu_consume");
		map.put("ruleId", "risk_resu_05");
		map.put("input", inputMap);
		String action = "invokeRuleWithFields";

		SfClient ssfc = new SfClient(servletUrl);
		Object ret = ssfc.invokeServlet(action, map);

		log.info("收到响应：");
		log.info(ret);
	}
}

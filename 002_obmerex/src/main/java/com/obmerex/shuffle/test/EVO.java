/*
 * Mutable holder for workflow, node, form, user and paging values, with private fields and plain
 * get/set pairs, except paramMap, which is public as well. Nothing here validates or links fields,
 * so each setter changes only its own field.
 */
package com.obmerex.shuffle.test;

import java.util.HashMap;

public class EVO {

	/**
	 * Fields named with an upper-case first letter, such as this one, are set without this. in
	 * their setters because the parameter name differs in case.
	 */
	private String InstanceID; // 工单的实例ID

	private String WFID; // WorkFlow ID,工作流ID，工作流的唯一标识；

	private String WFName;// 工作流的名称，

	private String WFSign;// 工作流的标识

	private String WFDescription;// 工作流的描述；

	private String IsWFSet;// 是否是集合

	private String WFMainForm;// 主表单;

	private String WFAdmin;// 管理员集合

	private String WFReaders;// 查看者集合

	private String AppID;// 应用的ID

	private String AppName;// 应用的名称

	private String AppSign;// 应用的标识

	// 作业名称
	private String jobName;

	private String nodeID; // 节点ID

	private String nodeName;

	private String WFStatus;// 工单状态

	private String nodeStatus;// 节点状态

	private String SPStatus;// 站点状态

	private String allProcessor;// 所有处理者

	private String currentNodeUser; // 当前节点处理人或拟办人
	
	//当前步骤的人员
	private String currentNodeUsers;
	/**
	 * currentNodeUser, currentNodeUsers and currentNodeProcessors are three separate fields;
	 * setting one leaves the others as they were.
	 */
	private String currentNodeProcessors;

	private String originalUser; // 原始处理者

	private String author;

	/**
	 * preUser, preNodeID and preNodeName are independent of nodeID and nodeName; nothing in this
	 * class copies the current node into them.
	 */
	private String preUser; // 上一步的操作都。

	private String preNodeID;

	private String preNodeName;

	/**
	 * Times here and below are kept as plain strings; this class neither parses nor checks their
	 * format.
	 */
	private String NodeStartTime;

	private String nodePlanEndTime;

	private String WFStartTime;

	private String WFEndTime;

	private String WFArchiveStatus;

	private String WFArchiveAdmin;

	private String WFArchiveEndTime;

	/** form 相关 * */
	private String tableName;

	private String fieldID; // 字段ID

	private String fieldCode; // 字段CODE

	private String fieldName;

	private String fieldType;// 字段类型

	private String fieldContent;

	private String fieldControl;

	private String fieldControlType;

	/** ----- 参数 ----- */
	private String CurrentUserID;

	private String userID;

	private String userName;

	// 查询结果行数
	private int fromRow = 0;

	/**
	 * fromRow, toRow and totalRow start at 0 and accept any int, negatives included; nothing here
	 * checks that fromRow does not exceed toRow or totalRow.
	 */
	private int toRow = 0;

	private int totalRow = 0;

	private String suggestTime;

	private String suggestContent;

	private String classname;

	private String methods;

	/**
	 * nextNodeID, nextNodeName and nextNodeUser are kept apart from the current-node fields, and
	 * isNextNodeChange is not updated when they change.
	 */
	private String nextNodeID;

	private String nextNodeName;

	private String nextNodeUser;

	private String sendSMSSign;

	private String tip;

	/**
	 * This int is unrelated to the String WFSign, even though setWFSign names its parameter sign;
	 * it starts at 0.
	 */
	private int sign;

	private String isNextNodeChange;

	private String multeitFlag;

	private String orderFlag;

	/**
	 * Flags such as isProcessed, isDraft, IsWFSet and isNextNodeChange are Strings, not booleans,
	 * so any text, or null, is stored as given.
	 */
	private String isProcessed;// 是待办还是已办

	private String isDraft;// 是发件箱中的草稿还是已办.

	// 节点类型
	private String nodeRouterType;

	// 部门ID
	private String orgid;

	// 子部门
	private String depid;

	// 表单ID.
	private String formid;

	//表单名称
	private String formname;

	// 表单流水号
	private String formflow;

	/** 用来存储表单的值的HashMap */
	public HashMap paramMap = new HashMap();

	private String ClientSign;

	// 表单内容
	private String formdata;

	/**
	 * After construction every String field is null, the three row counts and sign are 0, and
	 * paramMap is an empty HashMap.
	 */
	public EVO() {
		super();
	}

	public String getAllProcessor() {
		return allProcessor;
	}

	public void setAllProcessor(String allProcessor) {
		this.allProcessor = allProcessor;
	}

	public String getAppID() {
		return AppID;
	}

	public void setAppID(String appID) {
		AppID = appID;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppSign() {
		return AppSign;
	}

	public void setAppSign(String appSign) {
		AppSign = appSign;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getClientSign() {
		return ClientSign;
	}

	public void setClientSign(String clientSign) {
		ClientSign = clientSign;
	}

	public String getCurrentNodeProcessors() {
		return currentNodeProcessors;
	}

	public void setCurrentNodeProcessors(String currentNodeProcessors) {
		this.currentNodeProcessors = currentNodeProcessors;
	}

	public String getCurrentNodeUser() {
		return currentNodeUser;
	}

	public void setCurrentNodeUser(String currentNodeUser) {
		this.currentNodeUser = currentNodeUser;
	}

	public String getCurrentNodeUsers() {
		return currentNodeUsers;
	}

	public void setCurrentNodeUsers(String currentNodeUsers) {
		this.currentNodeUsers = currentNodeUsers;
	}

	public String getCurrentUserID() {
		return CurrentUserID;
	}

	public void setCurrentUserID(String currentUserID) {
		CurrentUserID = currentUserID;
	}

	public String getDepid() {
		return depid;
	}

	public void setDepid(String depid) {
		this.depid = depid;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}

	public String getFieldContent() {
		return fieldContent;
	}

	public void setFieldContent(String fieldContent) {
		this.fieldContent = fieldContent;
	}

	public String getFieldControl() {
		return fieldControl;
	}

	public void setFieldControl(String fieldControl) {
		this.fieldControl = fieldControl;
	}

	public String getFieldControlType() {
		return fieldControlType;
	}

	public void setFieldControlType(String fieldControlType) {
		this.fieldControlType = fieldControlType;
	}

	public String getFieldID() {
		return fieldID;
	}

	public void setFieldID(String fieldID) {
		this.fieldID = fieldID;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFormdata() {
		return formdata;
	}

	public void setFormdata(String formdata) {
		this.formdata = formdata;
	}

	public String getFormflow() {
		return formflow;
	}

	public void setFormflow(String formflow) {
		this.formflow = formflow;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getFormname() {
		return formname;
	}

	public void setFormname(String formname) {
		this.formname = formname;
	}

	public int getFromRow() {
		return fromRow;
	}

	public void setFromRow(int fromRow) {
		this.fromRow = fromRow;
	}

	public String getInstanceID() {
		return InstanceID;
	}

	public void setInstanceID(String instanceID) {
		InstanceID = instanceID;
	}

	public String getIsDraft() {
		return isDraft;
	}

	public void setIsDraft(String isDraft) {
		this.isDraft = isDraft;
	}

	public String getIsNextNodeChange() {
		return isNextNodeChange;
	}

	public void setIsNextNodeChange(String isNextNodeChange) {
		this.isNextNodeChange = isNextNodeChange;
	}

	public String getIsProcessed() {
		return isProcessed;
	}

	public void setIsProcessed(String isProcessed) {
		this.isProcessed = isProcessed;
	}

	public String getIsWFSet() {
		return IsWFSet;
	}

	public void setIsWFSet(String isWFSet) {
		IsWFSet = isWFSet;
	}
	
	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getMethods() {
		return methods;
	}

	public void setMethods(String methods) {
		this.methods = methods;
	}

	public String getMulteitFlag() {
		return multeitFlag;
	}

	public void setMulteitFlag(String multeitFlag) {
		this.multeitFlag = multeitFlag;
	}

	public String getNextNodeID() {
		return nextNodeID;
	}

	public void setNextNodeID(String nextNodeID) {
		this.nextNodeID = nextNodeID;
	}

	public String getNextNodeName() {
		return nextNodeName;
	}

	public void setNextNodeName(String nextNodeName) {
		this.nextNodeName = nextNodeName;
	}

	public String getNextNodeUser() {
		return nextNodeUser;
	}

	public void setNextNodeUser(String nextNodeUser) {
		this.nextNodeUser = nextNodeUser;
	}

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodePlanEndTime() {
		return nodePlanEndTime;
	}

	public void setNodePlanEndTime(String nodePlanEndTime) {
		this.nodePlanEndTime = nodePlanEndTime;
	}

	public String getNodeRouterType() {
		return nodeRouterType;
	}

	public void setNodeRouterType(String nodeRouterType) {
		this.nodeRouterType = nodeRouterType;
	}

	public String getNodeStartTime() {
		return NodeStartTime;
	}

	public void setNodeStartTime(String nodeStartTime) {
		NodeStartTime = nodeStartTime;
	}

	public String getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(String nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	public String getOrderFlag() {
		return orderFlag;
	}

	public void setOrderFlag(String orderFlag) {
		this.orderFlag = orderFlag;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOriginalUser() {
		return originalUser;
	}

	public void setOriginalUser(String originalUser) {
		this.originalUser = originalUser;
	}

	/**
	 * Returns the map object itself, so entries a caller puts into it are seen by every later
	 * holder of this EVO.
	 */
	public HashMap getParamMap() {
		return paramMap;
	}

	/**
	 * Replaces the map reference outright; passing null makes getParamMap return null, and direct
	 * use of the public field then throws NullPointerException.
	 */
	public void setParamMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}

	public String getPreNodeID() {
		return preNodeID;
	}

	public void setPreNodeID(String preNodeID) {
		this.preNodeID = preNodeID;
	}

	public String getPreNodeName() {
		return preNodeName;
	}

	public void setPreNodeName(String preNodeName) {
		this.preNodeName = preNodeName;
	}

	public String getPreUser() {
		return preUser;
	}

	public void setPreUser(String preUser) {
		this.preUser = preUser;
	}

	public String getSendSMSSign() {
		return sendSMSSign;
	}

	public void setSendSMSSign(String sendSMSSign) {
		this.sendSMSSign = sendSMSSign;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public String getSPStatus() {
		return SPStatus;
	}

	/**
	 * Writes SPStatus only; setWFStatus below also takes a parameter named status but writes
	 * WFStatus.
	 */
	public void setSPStatus(String status) {
		SPStatus = status;
	}

	public String getSuggestContent() {
		return suggestContent;
	}

	public void setSuggestContent(String suggestContent) {
		this.suggestContent = suggestContent;
	}

	public String getSuggestTime() {
		return suggestTime;
	}

	public void setSuggestTime(String suggestTime) {
		this.suggestTime = suggestTime;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getToRow() {
		return toRow;
	}

	public void setToRow(int toRow) {
		this.toRow = toRow;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getWFAdmin() {
		return WFAdmin;
	}

	/**
	 * The parameter name drops the WF prefix, but the value goes to WFAdmin.
	 */
	public void setWFAdmin(String admin) {
		WFAdmin = admin;
	}

	public String getWFArchiveAdmin() {
		return WFArchiveAdmin;
	}

	public void setWFArchiveAdmin(String archiveAdmin) {
		WFArchiveAdmin = archiveAdmin;
	}

	public String getWFArchiveEndTime() {
		return WFArchiveEndTime;
	}

	public void setWFArchiveEndTime(String archiveEndTime) {
		WFArchiveEndTime = archiveEndTime;
	}

	public String getWFArchiveStatus() {
		return WFArchiveStatus;
	}

	public void setWFArchiveStatus(String archiveStatus) {
		WFArchiveStatus = archiveStatus;
	}
     
	public String getWFDescription() {
		return WFDescription;
	}

	public void setWFDescription(String description) {
		WFDescription = description;
	}

	public String getWFEndTime() {
		return WFEndTime;
	}

	public void setWFEndTime(String endTime) {
		WFEndTime = endTime;
	}

	public String getWFID() {
		return WFID;
	}

	public void setWFID(String wfid) {
		WFID = wfid;
	}

	public String getWFMainForm() {
		return WFMainForm;
	}

	public void setWFMainForm(String mainForm) {
		WFMainForm = mainForm;
	}

	public String getWFName() {
		return WFName;
	}

	/**
	 * Sets WFName only; nodeName, userName and formname have setters of their own.
	 */
	public void setWFName(String name) {
		WFName = name;
	}

	public String getWFReaders() {
		return WFReaders;
	}

	public void setWFReaders(String readers) {
		WFReaders = readers;
	}

	public String getWFSign() {
		return WFSign;
	}

	/**
	 * Writes the String WFSign, not the int field sign, despite the parameter name.
	 */
	public void setWFSign(String sign) {
		WFSign = sign;
	}

	public String getWFStartTime() {
		return WFStartTime;
	}

	public void setWFStartTime(String startTime) {
		WFStartTime = startTime;
	}

	public String getWFStatus() {
		return WFStatus;
	}

	public void setWFStatus(String status) {
		WFStatus = status;
	}
	
}

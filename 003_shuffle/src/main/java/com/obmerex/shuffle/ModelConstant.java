/*
 * Holds string identifiers as public static final String fields, so other classes can refer to
 * them by constant name instead of repeating literals. Most values are PascalCase names such as
 * "LcAppl"; a few are lowercase snake_case keys such as "para_typ" or "table_name". Every field is
 * a compile-time constant, so javac copies its value into each class that reads it, and a value
 * edited here changes nothing in those classes until they are recompiled. Some fields share one
 * value, and the class has no methods or state beyond these fields.
 */
package com.obmerex.shuffle;

/**
 * 模型定义常量类
 * 
 */
public class ModelConstant {
	/* 序列相关 */
	public static final String SEQUENCE = "Sequence";
	// 担保方式关联 担保方式配置表使用
	public static final String LCAPPLGUARTYPE = "LcApplGuarType";
	/* 工作流相关 */
	public static final String TODOWORKLIST = "ToDoWorkList";

	public static final String WFILOG = "WfiLog";
	/**
	 * Each LcColl value from "LcCollBill" down to "LcCollVes" has a counterpart in the block below
	 * with the same suffix and an "Lm" prefix, for example "LcCollBill" and "LmCollBill".
	 * "LcCollDoc" is the one suffix in this group without such a counterpart.
	 */
	public static final String LCCOLLBILL = "LcCollBill";
	public static final String LCCOLLDEBT = "LcCollDebt";
	public static final String LCCOLLDEP = "LcCollDep";
	public static final String LCCOLLDEPOT = "LcCollDepot";
	public static final String LCCOLLEQUIP = "LcCollEquip";
	public static final String LCCOLLLUR = "LcCollLur";
	public static final String LCCOLLMETAL = "LcCollMetal";
	public static final String LCCOLLMORTOTH = "LcCollMortOth";
	public static final String LCCOLLPARK = "LcCollPark";
	public static final String LCCOLLPLEDOTH = "LcCollPledOth";
	public static final String LCCOLLPOLICY = "LcCollPolicy";
	public static final String LCCOLLPPTY = "LcCollPpty";
	public static final String LCCOLLSTOCK = "LcCollStock";
	public static final String LCCOLLVEH = "LcCollVeh";
	public static final String LCCOLLVES = "LcCollVes";
	public static final String LCCOLLDOC = "LcCollDoc";
	public static final String LCCOLL = "LcColl";
	/**
	 * "LcColl" and "LcCollT" differ only by a trailing "T". The same base-plus-T pairing recurs
	 * through the class, as in "LmColl"/"LmCollT", "LmCollOwner"/"LmCollOwnerT" and
	 * "SUsrDuty"/"SUsrDutyT". The comments on the dealer block further down mark several T forms
	 * as temporary (临时).
	 */
	public static final String LCCOLLT = "LcCollT";
	public static final String LCAPPLCOLL = "LcApplColl"; // 押品申请信息
	public static final String LCCOLLOWNER = "LcCollOwner"; // 押品所有权人

	/**
	 * The value is the string of LCCOLL followed by that of LCCOLLVEH, "LcColl" + "LcCollVeh",
	 * rather than a name with its own stem.
	 */
	public static final String LCCOLLLCCOLLVES = "LcCollLcCollVeh"; // 车辆净值信息添加

	public static final String LMCOLLBILL = "LmCollBill";

	public static final String LMCOLLDEBT = "LmCollDebt";
	public static final String LMCOLLDEP = "LmCollDep";
	public static final String LMCOLLDEPOT = "LmCollDepot";
	public static final String LMCOLLEQUIP = "LmCollEquip";
	public static final String LMCOLLLUR = "LmCollLur";
	public static final String LMCOLLMETAL = "LmCollMetal";
	public static final String LMCOLLMORTOTH = "LmCollMortOth";
	public static final String LMCOLLPARK = "LmCollPark";
	public static final String LMCOLLPLEDOTH = "LmCollPledOth";
	public static final String LMCOLLPOLICY = "LmCollPolicy";
	public static final String LMCOLLPPTY = "LmCollPpty";
	public static final String LMCOLLSTOCK = "LmCollStock";
	public static final String LMCOLLVEH = "LmCollVeh";
	public static final String LMCOLLVES = "LmCollVes";
	public static final String LMCOLL = "LmColl";
	public static final String LMCOLLT = "LmCollT";

	public static final String LMLOANCOLL = "LmLoanColl";
	public static final String LMLOANCOLLT = "LmLoanCollT";

	public static final String LMCOLLOWNER = "LmCollOwner"; // 押品所有权人
	public static final String LMCOLLOWNERT = "LmCollOwnerT";

	/**
	 * In this run of log values the T form is listed before its base, as "LmSetlmtLogT" then
	 * "LmSetlmtLog", and likewise for CoLog, RetrnLog and ShdAdjLog. "LmAcctInfo" has its T
	 * partner "LmAcctInfoT" much further down, beside the redemption comment, while the batch and
	 * activity logs have none.
	 */
	public static final String LMSETLMTLOGT = "LmSetlmtLogT";
	public static final String LMSETLMTLOG = "LmSetlmtLog";
	/**
	 * Unlike the upper-case names around it, this field name is written in mixed case, identical
	 * to its value, so callers must write ModelConstant.LmOlDdaLog exactly.
	 */
	public static final String LmOlDdaLog = "LmOlDdaLog";
	public static final String LMACCTINFO = "LmAcctInfo";
	public static final String LMCOLOGT = "LmCoLogT"; // 押品出入库台账
	public static final String LMCOLOG = "LmCoLog";
	public static final String LMBATACTVLOG = "LmBatActvLog";
	public static final String LMBATACTVDTL = "LmBatActvDtl";
	public static final String LMACTVLOG = "LmActvLog";
	public static final String LMRETRNLOGT = "LmRetrnLogT";
	public static final String LMRETRNLOG = "LmRetrnLog";
	public static final String LMSHDADJLOGT = "LmShdAdjLogT";
	public static final String LMSHDADJLOG = "LmShdAdjLog";

	public static final String LMSHDADJDTL = "LmShdAdjDtl";

	// 电话催收结果表
	public static final String CALL_RESULT_TABLE = "LcCallResult";

	// 电话外呼方案任务表
	public static final String CALL_GENERATOR_RESULT_TABLE = "LcApplCall";

	public static final String LMPMSHD = "LmPmShd";

	public static final String PCASE = "PCase";
	public static final String PCASECITY = "PCaseCity";
	public static final String PCASETEMP = "PCaseTemp";

	/**
	 * The three monitoring-rule values all begin "LcApprMonitRule", a stem the constant names
	 * shorten to LC_MONIT_RULE. The list value ends "ItemList" while its constant ends "DTL_LIST".
	 */
	public static final String LC_MONIT_RULE_DTL = "LcApprMonitRuleDtl";

	public static final String LC_MONIT_RULE = "LcApprMonitRule";

	public static final String LC_MONIT_RULE_DTL_LIST = "LcApprMonitRuleItemList";

	/**
	 * Unlike its neighbours, this value is a lowercase snake_case key rather than a PascalCase
	 * model name, the same form as "para_typ" and "table_name" further down.
	 */
	public static final String LC_MONIT_RULE_PK = "rule_seq";

	public static final String LC_APPL_EXT = "LcApplExt";

	/**
	 * "LmLoanCont" here and "LmLoanCon" and "LmLoanConf" in the contract block below are three
	 * distinct strings that differ only in their last letter. A one-letter slip when choosing
	 * between LMLOANCONT, LMLOANCON and LMLOANCONF therefore selects a different value without any
	 * compile error.
	 */
	public static final String LMLOANCONT = "LmLoanCont";

	/* 申请相关 */
	/* Input Date Table : Head-Detail On WEB */
	// 基本信息
	public static final String LCMSG = "LcMsg";
	// 申请信息
	public static final String LCAPPL = "LcAppl";
	/**
	 * Values in this block use two stems that differ by one letter, "LcAppl" and "LcAppt", as in
	 * "LcApplAppt" against "LcApptIndiv". Check which stem a new constant needs before copying a
	 * neighbour.
	 */
	public static final String LCAPPLAPPT = "LcApplAppt";
	public static final String LCAPPLDOC = "LcApplDoc";
	public static final String LCAPPLLOANMTD = "LcApplLoanMtd";
	public static final String LCAPPLDISBACC = "LcApplDisbAcc";
	public static final String LCAPPLRPYMACC = "LcApplRpymAcc";
	public static final String LCAPPLORIG = "LcApplOrig";
	/**
	 * Holds "LcApplExt", the same string as LC_APPL_EXT above, so the two fields are
	 * interchangeable by value and equals() between them returns true.
	 */
	public static final String LCAPPLEXT = "LcApplExt";
	public static final String WFIAPPLORIG = "WfiApplOrig";
	public static final String LCAPPLOFFCR = "LcApplOffcr";
	public static final String LCAPPLGOODS = "LcApplGoods";
	public static final String LCAPPTINDIV = "LcApptIndiv";
	public static final String LCAPPTHOUSE = "LcApptHouse";
	public static final String LCAPPTSPOUSE = "LcApptSpouse";
	public static final String LCAPPTCONTACT = "LcApptContact";
	public static final String LCAPPTINSUR = "LcApptInsur";
	public static final String LCAPPTEDU = "LcApptEdu";
	public static final String LCAPPTIDINFO = "LcApptIdInfo";
	public static final String LCAPPTFIXPHONE = "LcApptFixedPhone";
	public static final String LCAPPTCORP = "LcApptCorp";
	public static final String LCAPPTCORPCAPITAL = "LcApptCorpCapital";
	public static final String LCAPPTCORPHOLDER = "LcApptCorpHolder";
	public static final String LCAPPTCORPPROFIT = "LcApptCorpProfit";
	public static final String LCAPPTREL = "LcApptRel";
	public static final String LCAPPLSBSY = "LcApplSbsy";
	public static final String LCAPPLMTD = "LcApplMtd"; // 申请担保方式信息表

	/* Output Date Table : Head-Detail On WEB */
	// 合同信息
	public static final String LCCONT = "LcCont";
	public static final String LMLOANCON = "LmLoanCon";
	public static final String LMLOANCONF = "LmLoanConf";
	public static final String LMLOAN = "LmLoan";
	public static final String LMLOANACTVLOG = "LmLoanActvLog";
	public static final String LCCOOPRINFO = "LcCooprInfo"; // 合作机构信息
	// 合同确认信息
	public static final String LCAPPLSIGN = "LcApplSign";
	public static final String LCAPPLACC = "LcApplAcc";
	public static final String LCAPPLSIGNDTL = "LcApplSignDtl";

	// 放款信息
	public static final String LMAPPLDN = "LmApplDn";

	// 档案流转相关
	public static final String DOCCTRL = "DocCtrl";
	public static final String DOCCTRLDTL = "DocCtrlDtl";
	public static final String DOCLIST = "DocList";
	public static final String DOCTRANSFER = "DocTransfer";

	public static final String WF_SIGN_DOC_TASK = "DocTask";// 档案流转总表

	public static final String LCCOLLTASK = "LcCollTask"; // 押品影像流转任务表
	/* System Management Date Table : Head-Detail Fashion */
	// 系统设置页面
	public static final String SUSRBCH = "SUsrBch";
	public static final String SUSRDUTY = "SUsrDuty";
	public static final String SUSRROLE = "SUsrRole";
	/**
	 * The user-setting values come in four forms per stem: base, "T", "W" and "WT", as in
	 * "SUsrDuty", "SUsrDutyT", "SUsrDutyW" and "SUsrDutyWT". "SUsrRole" follows the same set,
	 * "SUsrDealer" has only the base and T forms, and "SUsr" repeats all four at SUSR through
	 * SUSRWT.
	 */
	public static final String SUSRDUTYT = "SUsrDutyT";
	public static final String SUSRROLET = "SUsrRoleT";
	public static final String SUSRDUTYW = "SUsrDutyW";
	public static final String SUSRROLEW = "SUsrRoleW";
	public static final String SUSRDUTYWT = "SUsrDutyWT";
	public static final String SUSRROLEWT = "SUsrRoleWT";
	public static final String SUSRDEALER = "SUsrDealer";
	public static final String SUSRDEALERT = "SUsrDealerT";

	// 档案设置页面
	public static final String DOCBUSINESS = "DocBusiness";
	public static final String PDOCDETL = "PDocDetl";
	public static final String PDOC = "PDoc";
	public static final String PDOCDTL = "PDocDtl";
	public static final String PCOLTTYP = "PColtTyp";
	public static final String PBCHRIGHT = "PBchRight";
	public static final String PUSRRIGHT = "PUsrRight";
	public static final String SCTRL = "SCtrl";
	// 系统设置- 档案清单
	public static final String PDOCLISTT = "PDocListT";
	public static final String PDOCLIST = "PDocList";
	public static final String PDOCLISTDTLT = "PDocDtlT";
	/**
	 * Same value as PDOCDTL above, "PDocDtl", so the two constants name one identical string; its
	 * T partner on the line before is "PDocDtlT".
	 */
	public static final String PDOCLISTDTL = "PDocDtl";
	// 系统设置 - 权限管理
	public static final String SBANK = "SBank"; // 银行信息维护
	public static final String SCOMBCH = "SComBch"; // 分行信息维护
	/**
	 * "SBch" is also the value of BCH in the organisation block near the end, so SBCH and BCH are
	 * one string under two names.
	 */
	public static final String SBCH = "SBch"; // 支行信息维护
	public static final String SDNBCH = "SDnBch";
	public static final String PGRDCDE = "PGrdCde"; // 行政级别设置
	public static final String SUSR = "SUsr"; // 用户信息设置
	public static final String SUSRW = "SUsrW";
	public static final String SUSRT = "SUsrT";
	public static final String SUSRWT = "SUsrWT";
	public static final String SRATTYP = "SRatTyp"; // 评级方案与评级模型设置
	public static final String SCORPBCH = "SCorpBch"; // 法人机构关联表
	public static final String SCORPUSR = "SCorpUsr"; // 法人与用户间关系维护
	public static final String PCSWF = "PCsWf"; // 工作流维护
	public static final String SVEHCLASS = "SVehClass"; // 车型级别维护

	public static final String SVEHMODE = "SVehMode"; // 车型维护
	public static final String SVEHREFPRICE = "SVehRefPrice"; // 车辆参考价格维护
	public static final String SVEHCHGLOG = "SVehChgLog"; // 车辆信息变更日志

	/**
	 * These values pair a stem with a "Dtl" form, "PCall"/"PCallDtl" and "PLoanMtd"/"PLoanMtdDtl".
	 * Only the loan-method pair also has T forms, "PLoanMtdT" and "PLoanMtdDtlT".
	 */
	public static final String PCALL = "PCall";
	public static final String PCALLDTL = "PCallDtl";
	public static final String PLOANMTD = "PLoanMtd";
	public static final String PLOANMTDDTL = "PLoanMtdDtl";
	public static final String PLOANMTDT = "PLoanMtdT";
	public static final String PLOANMTDDTLT = "PLoanMtdDtlT";

	/* Parameterization Module */
	// Loan Related
	public static final String PLOANTYP = "PLoanTyp";
	/**
	 * Each loan-type stem except "PLoanTypGl" has a T form. Typ, Mtd, Sbsy and Cdt list the base
	 * and then T, while the detail pair lists "PLoanTypDtlT" before "PLoanTypDtl".
	 */
	public static final String PLOANTYPT = "PLoanTypT";
	public static final String PLOANTYPMTD = "PLoanTypMtd";
	public static final String PLOANTYPMTDT = "PLoanTypMtdT";
	public static final String PLOANTYPSBSY = "PLoanTypSbsy";
	public static final String PLOANTYPSBSYT = "PLoanTypSbsyT";
	public static final String PLOANTYPCDT = "PLoanTypCdt";
	public static final String PLOANTYPCDTT = "PLoanTypCdtT";
	public static final String PLOANTYPDTLT = "PLoanTypDtlT"; // 还款方式明细列表
	public static final String PLOANTYPDTL = "PLoanTypDtl";
	public static final String PLOANTYPGL = "PLoanTypGl"; // 手续费会计科目
	// Authority Related
	public static final String PAUTH = "PAuth";
	public static final String PAUTHDUTY = "PAuthDuty";
	public static final String PAUTHUSR = "PAuthUsr";
	public static final String PUSRAUTH = "PUsrAuth";
	public static final String SMSG = "SMsg";
	// Com Code Related
	public static final String SCOMCDE = "SComCde";
	public static final String SIDTYP = "SIdTyp";
	public static final String STOOTH = "SToOth";

	/**
	 * Two rule sets share the "PCheat" stem: the "PCheatLoan" forms here and the "PCheatGrp" forms
	 * below, with "PCheatGrpDtl" as the one detail value.
	 */
	public static final String PCHEATLOANGRP = "PCheatLoanGrp";// 申请欺诈组
	public static final String PCHEATLOAN = "PCheatLoan";// 申请欺诈规则
	public static final String CHEATCHECKDETAIL = "CheatCheckDetail";// 申请号未通过防欺诈的情况
	public static final String PCHEATGRPDTL = "PCheatGrpDtl";// 行内审核通过组明细
	public static final String PCHEATGRP = "PCheatGrp";// 行内审核通过组
	public static final String PCHEAT = "PCheat";// 行内审核规则
	/**
	 * "Rulesetinfo" is lower case after the R, unlike the PascalCase values around it. String
	 * comparison is case-sensitive, so "RuleSetInfo" would be a different string.
	 */
	public static final String RULESETINFO = "Rulesetinfo";// 规则
	public static final String RULESCOREDTL = "RuleScoreDtl";// 得分
	/* 参数表 */
	// 差值型
	public static final String VALUEPARATYP = "para_typ"; // 参数类别
	/**
	 * These three values are lowercase snake_case keys, not model names; "para_typ" and
	 * "para_value" are also the values of the two ratio-type constants below.
	 */
	public static final String VALUEPARAVALUE = "para_value"; // 参数值
	public static final String VALUEPARAFACTOR = "factor"; // 配置因子

	// 比值型参数
	public static final String RANGEPARATYP = "para_typ"; // 参数类别
	/**
	 * RANGEPARAVALUE equals VALUEPARAVALUE, and RANGEPARATYP on the line above equals
	 * VALUEPARATYP. The strings alone therefore cannot tell a difference-type key from a
	 * ratio-type key; only "factor" is unique to the difference type.
	 */
	public static final String RANGEPARAVALUE = "para_value"; // 参数值

	/* 客户费率相关 */
	public static final String PFEETYP = "PFeeTyp";
	public static final String PFEESIGN = "PFeeSign";
	public static final String PFEELOANTYP = "PFeeLoanTyp"; // 融资方案与费率类型关联表
	public static final String PFEEPROM = "PFeeProm"; // 金融服务费费率优惠设置
	public static final String LCAPPLFEE = "LcApplFee"; // 费率申请信息表
	public static final String LMFEETXT = "LmFeeTxT";

	/* Business Tracking Module */
	// 客户基本信息相关
	public static final String LMCUST = "LmCust";
	public static final String LMLNOCIF = "LmLnOcif";
	/**
	 * Customer values pair a T form, listed first, with its base, as "IndivInfoT" then "IndivInfo"
	 * and "CustInfoT" then "CustInfo". "LmCust", "LmLnOcif" and "CustInfoTForWf" stand outside
	 * those pairs.
	 */
	public static final String INDIVINFOT = "IndivInfoT";
	public static final String INDIVINFO = "IndivInfo";
	public static final String CUSTINFOTFORWF = "CustInfoTForWf";
	public static final String CUSTINFOT = "CustInfoT";
	public static final String CUSTINFO = "CustInfo";
	public static final String INDIVINCT = "IndivIncT";
	public static final String INDIVINC = "IndivInc";
	public static final String INDIVEXPT = "IndivExpT";
	public static final String INDIVEXP = "IndivExp";
	public static final String CUSTASSETT = "CustAssetT";
	public static final String CUSTASSET = "CustAsset";
	public static final String CUSTLBYT = "CustLbyT";
	public static final String CUSTLBY = "CustLby";
	public static final String CUSTIDENTT = "CustIdentT";
	public static final String CUSTIDENT = "CustIdent";
	public static final String CUSTRELT = "CustRelT";
	public static final String CUSTREL = "CustRel";
	public static final String CUSTCONTT = "CustContT";
	public static final String CUSTCONT = "CustCont";
	public static final String CUSTINSURT = "CustInsurT";
	public static final String CUSTINSUR = "CustInsur";

	/* Commission Management Module */
	// Commission Culculation Module
	public static final String COMMPAYDETAIL = "CommPayDetail";
	public static final String COMMCALBASE = "CommCalBase";
	public static final String COMMPRO = "CommPro";

	// Dealer Management
	public static final String SDEALERSTATUSRECORD = "SdealerStatusRecord";
	/**
	 * The status-record value above starts "Sdealer" with a lowercase d while this one is
	 * "SDealer". String.equals is case-sensitive, so the two stems do not match each other.
	 */
	public static final String SDEALER = "SDealer";
	public static final String SBUSSREGIN = "SBussRegin";

	// 查询关系对照表
	public static final String PCUSTNAMEIDCON = "PCustNameIdCon";
	/**
	 * Five lowercase snake_case keys follow the "PCustNameIdCon" name. They are key strings ending
	 * in "_name" or "_field" rather than model names.
	 */
	public static final String TABLENAME = "table_name";
	public static final String CUSTNAMEFIELD = "cust_name_field";
	public static final String IDTYPEFIELD = "id_type_field";
	public static final String IDNOFIELD = "id_no_field";
	public static final String CTRYFIELD = "ctry_field";

	// 特殊名单维护

	public static final String CUST_SPECIL = "CustSpecil";
	public static final String CUST_SPECIL_T = "CustSpecilT";
	/**
	 * Same string, "CustInfo", as CUSTINFO in the customer block above, so either field yields the
	 * identical value.
	 */
	public static final String CUST_INFO = "CustInfo";
	public static final String CORP_INFO = "CorpInfo";

	// 队列分组权限
	public static final String PCSQUEDUTY = "PCsQueDuty";
	// 队列用户权限
	public static final String PCSQUEUSR = "PCsQueUsr";
	// 队列
	public static final String PCSQUE = "PCsQue";
	public static final String PCSQUEDTL = "PCsQueDtl";
	// 门槛费
	public static final String LMCSCOLN = "LmCsColn";
	// 警示函
	public static final String LMCSLETTLOG = "LmCsLettLog";
	// 维护评估信息
	public static final String LMCSFV = "LmCsFv";
	// 维护代扣款成功结果
	public static final String LMCSCONTDTL = "LmCsContDtl";
	// 维护费用信息
	public static final String LMCSFEE = "LmCsFee";
	// 赎证
	public static final String LMACCTINFOT = "LmAcctInfoT";

	// 工作流规则配置
	public static final String WFIGETRULE = "WfiGetRule";
	public static final String WFIGETRULEP = "WfiGetRuleP";
	// 工作流待办列表
	public static final String WFIWORKLISTTODO = "WfiWorklistTodo";
	public static final String WFIWORKPROGRESS = "WfiWorkProgress";
	// 合作机构
	public static final String PCOOPR = "PCoopr"; // 合作机构信息
	public static final String PCOOPRCOMM = "PCooprComm"; // 分期手续费信息
	// 节点业务
	public static final String PRPYMORD = "PRpymOrd";
	public static final String PRPYMORDDTL = "PRpymOrdDtl";
	public static final String PODRATCRIT = "POdRatCrit";
	public static final String PODRATDTL = "POdRatDtl";

	// 公告
	public static final String SBULLETIN = "SBulletin";

	// 放款区域
	public static final String SAREA = "SArea";

	public static final String LMPOERR = "LmPoErr";
	public static final String LMPOINSUR = "LmPoInsur";

	public static final String WFIJOIN = "WfiJoin";

	public static final String WFIAPPADVICE = "WfiAppAdvice";

	public static final String WFIGETTODOLISTRULE = "Wfigettodolistrule";
	/**
	 * These use the same base-plus-"P" pairing as "WfiGetRule"/"WfiGetRuleP", but are lower case
	 * after the leading "Wfi". Case-sensitive comparison means the exact casing here is part of
	 * the value.
	 */
	public static final String WFIGETTODOLISTRULEP = "WfigettodolistruleP";

	public static final String WFITRANSFERLOG = "WfiTransferLog";
	
	// 批量作业时节点属性值缓存表
	public static final String WFINSTANCENODEPROEPERTY = "WfInstanceNodeProperty";

	public static final String LMPOLICY = "LmPolicy";

	public static final String LMCSAFD = "LmCsAfd";
	/**
	 * The field name mixes case, LMCSAFDDtl, while its value "LmCsAfdDtl" extends "LmCsAfd" above.
	 * The three values after it extend the same stem with "Veh", "Ppty" and "Oth".
	 */
	public static final String LMCSAFDDtl = "LmCsAfdDtl";
	// 车辆抵押
	public static final String LMCSAFDVEH = "LmCsAfdVeh";
	// 房产权证抵押
	public static final String LMCSAFDPPTY = "LmCsAfdPpty";
	// 他项权证抵押
	public static final String LMCSAFDOTH = "LmCsAfdOth";

	public static final String QRYROLE = "QryRole";

	public static final String LMOFFCR = "LmOffcr";

	// 经销商机构代理储架货值总表（临时）
	public static final String SCOOPRAGENCYT = "SCooprAgencyT";
	// 保费融资信息表（临时）
	public static final String PCOMMAGENCYT = "PCommAgencyT";
	/**
	 * The field name here mixes case (PCOMMDtlAGENCYT), as does PCOMMDtlAGENCY in the block below.
	 * Java identifiers are case-sensitive, so references must match that spelling exactly.
	 */
	public static final String PCOMMDtlAGENCYT = "PCommDtlAgencyT";
	// 经销商品牌储架表维护信息表（临时）
	public static final String SCOOPRBRANDAGENCYT = "SCooprBrandAgencyT";
	// 经销商机构代理储架货值明细表（临时）
	public static final String SCOOPRACCTAGENCYT = "SCooprAcctAgencyT";
	// 经销商版本信息(临时)
	public static final String SCOOPRSUB = "ScooprSub";
	// 经销商机构代理储架货值总表
	public static final String SCOOPRAGENCY = "SCooprAgency";
	// 保费融资信息表
	public static final String PCOMMAGENCY = "PCommAgency";
	public static final String PCOMMDtlAGENCY = "PCommDtlAgency";
	// 经销商品牌储架表维护信息表
	public static final String SCOOPRBRANDAGENCY = "SCooprBrandAgency";
	// 经销商机构代理储架货值明细表
	public static final String SCOOPRACCTAGENCY = "SCooprAcctAgency";
	// 机构存款账户维护
	public static final String SCOOPRACCT = "SCooprAcct";
	// 相关公司准入信息
	public static final String SCOOPRCOMP = "SCooprComp";

	// 机构准入评级
	public static final String SCOOPRAGENCYGROUPT = "SCooprAgencyGroupT";
	/**
	 * The group values come as four T forms followed by the same four stems without T, as in
	 * "SCooprAgencyGroupT" and then "SCooprAgencyGroup". The four stems are SCoopr agency, SCoopr
	 * account agency, PComm agency and PComm detail agency.
	 */
	public static final String SCOOPRACCTAGENCYGROUPT = "SCooprAcctAgencyGroupT";
	public static final String PCOMMAGENCYGROUPT = "PCommAgencyGroupT";
	public static final String PCOMMDTLAGENCYGROUPT = "PCommDtlAgencyGroupT";
	public static final String SCOOPRAGENCYGROUP = "SCooprAgencyGroup";
	public static final String SCOOPRACCTAGENCYGROUP = "SCooprAcctAgencyGroup";
	public static final String PCOMMAGENCYGROUP = "PCommAgencyGroup";
	public static final String PCOMMDTLAGENCYGROUP = "PCommDtlAgencyGroup";

	// 经销商对接人信息(临时)
	public static final String SCOOPROPERATORT = "SCooprOperatorT";
	public static final String SCOOPRACCTOPERATORT = "SCooprAcctOperatorT";
	public static final String PCOMMOPERATORT = "PCommOperatorT";
	public static final String PCOMMDTLOPERATORT = "PCommDtlOperatorT";
	public static final String SCOOPRBUSIOPERATORT = "SCooprBusiOperatorT";
	public static final String SCOOPRSTS = "SCooprSts";
	// 经销商对接人官管付款、还款关系账号信息
	public static final String SCOOPROPERATOROFFICER = "SCooprOperatorOfficer";
	// 经销商对接人信息
	public static final String SCOOPROPERATOR = "SCooprOperator";
	public static final String SCOOPRACCTOPERATOR = "SCooprAcctOperator";
	public static final String PCOMMOPERATOR = "PCommOperator";
	public static final String SCOOPRBUSIOPERATOR = "SCooprBusiOperator";

	public static final String SCOOPRBUSIT = "SCooprBusiT";
	public static final String SCOOPR = "SCoopr";

	public static final String PCOMMRELT = "PCommRelT";
	public static final String PCOMMREL = "PCommRel";

	public static final String PCOMM = "PComm";
	public static final String PCOMMT = "PCommT";

	// 专家评分
	public static final String LCRISK = "LcRisk";

	public static final String SCOOPRBUSI = "SCooprBusi";
	// 批量接口
	public static final String INTFAPPLBATCH = "IntfApplBatch";

	public static final String INTFMSGBATDTL = "IntfMsgBatDtl";

	public static final String INTFMSGBATLOG = "IntfMsgBatLog";

	public static final String INTFFILECFG = "IntfFileCfg";
	// 机构
	public static final String BCH = "SBch";
	/**
	 * BCH just above holds "SBch", the same value as SBCH in the permission block.
	 */
	public static final String ROLE = "SRole";
	public static final String DUTY = "SDuty";
	/**
	 * Same value, "SDuty", as DUTY on the line above, so the two names are interchangeable.
	 */
	public static final String SDUTY = "SDuty";

	// 车型及车价数据
	public static final String VSCARMODEL = "VScarmodel";
	/**
	 * The car values keep their own casing, lower case after a two-letter prefix as in
	 * "VScarmodel" and "IScarmake4s". "carmodel" and "cartrim" appear under both the "VS" and the
	 * "IS" prefix.
	 */
	public static final String VSCARTRIM = "VScartrim";
	public static final String ISCARMAKE4S = "IScarmake4s";
	public static final String ISCARMAKE = "IScarmake";
	public static final String ISCARMODEL = "IScarmodel";
	public static final String ISCARTRIM = "IScartrim";
	public static final String ISCARDETAIL = "IScardetail";
	public static final String ISUSEDCARPRICE = "ISusedcarprice";
	public static final String ISCARGUIDEDPRICE = "IScarguidedprice";
	public static final String ISCARNEWPRICE = "IScarnewprice";
	public static final String INTFCARNETENQ = "IntfCarNetEnq";
	public static final String ERRORLOG = "ErrorLog";

	// 卡业共用
	public static final String INTFRLSCUSTINFO = "IntfRlsCustInfo"; // 信息变更
																	// 选填
	public static final String INTFRLSVEH = "IntfRlsVeh"; // 信息变更 车辆
	public static final String INTFRLSCOLTDOC = "IntfRlsColtDoc"; // 是否有资产下载
																	// 押品档案
	public static final String INTFRLSDOCINFO = "IntfRlsDocInfo"; // 是否有资产下载
																	// 档案信息
	public static final String INTFRLSDOCINFODTL = "IntfRlsDocInfoDtl"; // 档案信息明细
	/**
	 * Several download values have "Sent" forms that only add that suffix:
	 * "IntfRlsDocInfo"/"IntfRlsDocInfoSent", and likewise for PaymAcct, DnAcct and PaymMtd.
	 */
	public static final String INTFRLSDOCINFOSENT = "IntfRlsDocInfoSent"; // 档案信息下发
	public static final String INTFRLSDW = "IntfRlsDw"; // 利率参数表
	public static final String INTFRLSLOAN = "IntfRlsLoan"; // 申请信息下传
	public static final String INTFRLSPAYMACCT = "IntfRlsPaymAcct"; // 申请 还款账号
																	// 银行下载
	public static final String INTFRLSPAYMACCTSENT = "IntfRlsPaymAcctSent"; // 申请
																			// 还款账号
																			// 卡系统下发
	public static final String INTFRLSDNACCT = "IntfRlsDnAcct"; // 申请 放款账号
																// 银行下载
	public static final String INTFRLSDNACCTSENT = "IntfRlsDnAcctSent"; // 申请
																		// 放款账号
																		// 卡系统下发
	public static final String INTFRLSPAYMMTD = "IntfRlsPaymMtd"; // 申请 还款方式
																	// 银行下载
	public static final String INTFRLSPAYMMTDSENT = "IntfRlsPaymMtdSent"; // 申请
																			// 还款方式
																			// 卡系统下发
	public static final String INTFRLSGUTR = "IntfRlsGutr"; // 申请 担保人信息
	public static final String INTFRLSOCUST = "IntfRlsOcust"; // 申请 客户信息
	public static final String INTFRLSACCTOFFCR = "IntfRlsAcctOffcr"; // 信息下载
																		// 申请
																		// 客户经理
																		// 信息
	public static final String INTFRLSSBSYINFO = "IntfRlsSbsyInfo"; // 申请 --卡通 商业
	public static final String INTFRLSSBSYPAY = "IntfRlsSbsyPay"; // 申请 --卡通 商业
																	// 收款信息
	public static final String INTFSFSALEBCH = "IntfSfSaleBch"; // 获取销售公司机构号
	public static final String INTFRLSLOANSTS = "IntfMdsLoanSts"; // 借据状态
	public static final String INTFRLSPAYMLIST = "IntfRlsPaymList"; // 下载分期明细信息
	public static final String LMRLSSBSYBILL = "LmRlsSbsyBill";
	public static final String LMRLSSBSYBILLDTL = "LmRlsSbsyBillDtl";
	/**
	 * Holds "IntfMdsLoanSts", the same string as INTFRLSLOANSTS above, so those two constants
	 * compare equal.
	 */
	public static final String INTFMDSLOANSTS = "IntfMdsLoanSts"; // 获得还款信息
	public static final String INTFMDSPAYMSBSY = "IntfMdsPaymSbsy";
	public static final String INTFFINCUSTMAININFO = "IntfFinCustMainInfo"; // 三方征信平台
																			// 客户主体信息
	public static final String INTFFINCUSTLOANDETAILINFO = "IntfFinCustLoanDetailInfo"; // 三方征信平台
																						// 客户贷款明细信息
	public static final String INTFFINCUSTCONTACTINFO = "IntfFinCustContactInfo"; // 三方征信平台
																					// 客户联系信息
	public static final String WFIBACKLOG = "WfiBackLog";
	// 签约信息业务模型
	public static final String WFI_SIGN_SET = "WfiSignSet";

	// 个户通接口表
	public static final String INTFGZTENQ = "IntfGztEnq";

	public static final String LC_APPT_PBS_PICK = "LcApptPbsPick";

	// 身份核查

	public static final String INTFIDCHK = "IntfIdChk";
	// 影像文件导入相关
	public static final String INTFVIDEOINFO = "IntfVideoInfo";
	// 影像文件相关
	public static final String INTFVIDEOINFODTL = "IntfVideoInfoDtl";

	// 代码格式错误相关
	public static final String BUGBACK = "BugBack";

	/* IBPS系统表 */
	public static final String DEPROC = "DeProc";
	/**
	 * The IBPS values share the "De" stem: "DeProc" with its "DeProcLog", plus "DeErrorLog" and
	 * "DeTradeLog".
	 */
	public static final String DEPROCLOG = "DeProcLog";
	public static final String DEERRORLOG = "DeErrorLog";
	public static final String DETRADELOG = "DeTradeLog";

}

package com.milatec.untax.common.conf;

import java.util.Map;

/**
 * 此接口对IPayCenterService的参数进行管理，使用者不必关注具体实现.
 * 
 * 
 */
public interface IPayConfigure {
	/**
	 * @return True 是分布式的billid是generator产生的
	 */
	public boolean isAgentDistribution();

	public boolean isCenterDeployMode();

	/**
	 * @return 获得申请书 批复批量生成收款/支付凭证的清查条件
	 */
	public String getApplyCondition();

	/***************************************************************************
	 * @return 获得授权支付凭证POJO类
	 */
	public String getAccreditPKCode();

	/**
	 * @return 获得集中支付凭证POJO类
	 */
	public String getCenterPKCode();

	/**
	 * @return 获得直接支付凭证POJO类
	 */
	public String getDirectPKCode();

	/**
	 * @return 获得实拨资金凭证POJO类
	 */
	public String getRealPKCode();

	/**
	 * @return 获得基本支出类型LOOKUPCODE
	 */
	public String getBasicOutcome();

	/**
	 * @return 获得项目支出类型LOOKUPCODE
	 */
	public String getProjectOutcome();

	/**
	 * Returned as a String despite the Is prefix, so callers test its text rather than a boolean.
	 */
	public String getIsInpmRefer();

	/**
	 * @return 获得现金比类LOOKUPCODE
	 */
	public String getCashCode();

	/**
	 * @return 获得版本转换最小版本
	 */
	public String getTransitionCode();

	/**
	 * @return 获得导出往来账过滤要素
	 */
	public String getFiltELEs();

	/**
	 * @return 获得直接支付额度校验界定
	 */
	public String getPmCheck();

	/**
	 * @return 获得预算单位TABLE名
	 */
	public String getPmcode();

	/**
	 * @return 获得政府类予算科目过序条件
	 */
	public String getGovFiltCodes();

	/**
	 * @return 获得正常工资类予算科目过序条件
	 */
	public String getNormalPlanFiltCodes();

	/**
	 * @return 获得工资类予算科目过序条件
	 */
	public String getSalaryFiltCodes();

	/**
	 * @return 获得过滤要素属性
	 */
	public String getEleFiltCodes();

	/**
	 * @return 获得预算科目属性
	 */
	public String getBudgetCodes();

	/**
	 * @return 获得统计要素栏目
	 */
	public String getSumFiltElEs();

	/**
	 * @return 获得非正常工资类予算科目过序条件
	 */
	public String getNotNormalPayFiltCodes();

	/**
	 * @return 获得是否验证空白支票
	 */
	public String getBlankCheck();

	/**
	 * @return 获得 空白支票 号
	 */
	public String getBlankCheckValue();

	/**
	 * @return 直接支付与预算项目匹配配置
	 */
	public Map getPfFiltCodes();

	/**
	 * @return 接口参数 "{}" ，"{} {} ..."
	 */
	public String getDisParam();

	/**
	 * @return 获得到实拨军单位的实拨资金账号
	 */
	public String getDefaultRealAccount();

	/**
	 * @return 获得系統標識，作為受體模塊sourceKey寫個憑證
	 */
	public Map getSysIds();

	/**
	 * @return 要素的过滤条件，同时也定义了本单位现金比类、现金支出类、往来支出类科目要素现金属性、往来属性的相互关系
	 */
	public Map getRequestedField();

	/**
	 * @return 设置本地化处理
	 */
	public String getArea();

	/**
	 * @return 医保功能模块，配置提供给医保给社保传数据时的医保中心编码
	 */
	public String getCb_code();

	/**
	 * @return 社保功能模块，接收合作银行工资发放数据时，系统默认是15位验证，配置为1则是11位验证
	 */
	public String getCodeCheck();

	/**
	 * @return 公共部门ID
	 */
	public String getServiceGBPKCode();

	/**
	 * @return 项目部门ID
	 */
	public String getProjectGBPKCode();

	/**
	 * @return 配置“内部调拨”类别的MK_Code
	 */
	public String getInnerMkcode();

	/**
	 * @return 配置“自行支付”类别的MK_Code
	 */
	public String getSelfMkcode();

	/**
	 * 对于配置了的BP_CODE的LOOKUPCODE，强制为领取工资款
	 */
	public String getHnSalaryBpCode();

	/*
	 * 配置链表清空
	 */
	public void clearConfigList();

	//用于判断能忽略空白支票页面直接使用自动支票号的SZ
	public boolean isSZAtuo();

	/**
	 * Like most settings here, this comes back as a raw String, and parsing and empty-value
	 * handling are left to the caller.
	 */
	public String getPfSpareCode();
	
	public String getStrBPCode();
	
	public String getStrMKCode();
	
	/**
	 * 零余额不可自行支付的分款方式编码
	 */
	public String getMkFiltCodes();
	
	public String getHold2SelfCodes();
	
	// 支付方式“自行支付”
	public String getSelfMk();
	
	public String getMk_code();
	
	public String getAccPkCode();

	/**
	 * @return Returns the saveAndCheckBtn.
	 */
	public String getSaveAndCheckBtn();

	/**
	 * 返回是否按照美调的意思进行中央转发和自己转发的拨款的方式做工资匹配
	 */
	public boolean getSalaryMatchFlag();
	
	/**
	 * 支付执行数据报告编号
	 */
	public String getPayExecutingReport();
	
	/**
	 * 公务卡 ：每次业务下来最大的列表值
	 */
	public String getPaycardMaxReturnNum();
	
	/**
	 * 公务卡：接口服务器IP地址
	 */
	public String getPaycardBankip();
	
	/**
	 * 公务卡：接口服务器端口
	 */
	public String getPaycardBankport();
	
	/**
	 * 公务卡服务器连接模式
	 */
	public String getPaycardModel();
	
	/**
	 * 公务卡：业务系统ip地址
	 */
	public String getPaycardServerip();
	
	/**
	 * 公务卡：业务系统端口号
	 */
	public String getPaycardServerport();
	
	/**
	 * 公务卡是否开启
	 */
	public String getPaycardServiceEnabled();  

	public String getWebservice_refundDetail();

	/**
	 * Apart from clearConfigList, this is the only method here that changes configuration, so
	 * values read earlier may differ after it runs.
	 */
	public void setWebservice_refundDetail(String webservice_refundDetail);
	
	/**
	 * 直接支付是否核对指标 作为退款时单据类型的判断
	 */
	public String getDirectRefundBill();
	
	 /**
     * 授权支付是否核对指标 作为退款时单据类型的判断
     */
	public  String getAccreditRefundBill();

}

package com.milatec.untax.newunearningmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Service contract for refund documents in new-income management.
 */
public abstract interface IBS_NewUnEarningManage {
	public abstract List findDataByName(int pageIndex, int pageRows, String en_Id,
			String beginDate, String endDate, String bill_no, XMLData query, String billType,
			String flag, String[] param, String status) throws Exception;

	public abstract List findDataListByName(String chr_id, String status, String type)
			throws Exception;

	/**
	 * 根据collectionId与status获取退付单据
	 * 
	 * @param collectionId
	 * @param status
	 * @return XMLData
	 * @throws Exception
	 */
	public abstract XMLData getCollectionList(String collectionId, String status) throws Exception;

	/**
	 * 退付书-新增退付
	 * 
	 * @param main
	 *            退付主数据
	 * @param arrData
	 *            从明细List取回的数据
	 * @param taskID
	 *            送审时生成的审批单任务
	 * @throws Exception
	 */
	public abstract void addNewCollectionData(XMLData main, List arrData, String taskID)
			throws Exception;

	/**
	 * 退付书-修改保存(退付书)
	 * 
	 * @param main
	 *            退付主List
	 * @param arrDetail
	 *            退付明细List
	 * @throws Exception
	 */
	public abstract void updateCollectionData(XMLData main, List arrDetail) throws Exception;

	public abstract void delCollectionData(XMLData data) throws Exception;

	public abstract XMLData getTask(String taskID) throws Exception;

	public abstract XMLData getEditCollectionList(String collectionId) throws Exception;

	/**
	 * isCancle and taskId are passed as strings. CollectionList holds the documents to audit.
	 */
	public abstract void audit(List CollectionList, String strOpinion,
			String strSCE_CHR_AUDIT_MEMO, String strWarrantID, String isCancle, String taskId)
			throws Exception;

	/**
	 * 设置查询新收入的详细
	 * 
	 * @param chr_id
	 */
	public abstract List getDetailList(String chr_id) throws Exception;

	/**
	 * 根据纳税人ID查询企业纳税人的基本信息
	 * 
	 * @param en_id
	 * @return
	 */
	public abstract XMLData getEnterPriseInfo(String en_id);

	/**
	 * 查询相应的行业信息
	 * 
	 * @param measure_kind
	 * @param measure_id
	 * @return
	 */
	public abstract XMLData getMeasureInfo(String measure_kind, String measure_id);

	/**
	 * 获取新收入的可调整信息
	 */
	// 新收入基本信息
	public abstract List findNewEarningList(String bill_no, String en_id) throws Exception;

	// 新收入明细信息
	public abstract List findNewEarningMainList(String chr_id) throws Exception;

	// 获取新收入的可调整明细
	public abstract List findNewEarningUpdateList(String bgndate, String enddate, String chr_id)
			throws Exception;

	/**
	 * 收入调整-追加录入-校验退付金额
	 * 
	 * @param queryData
	 * @return
	 * @throws Exception
	 */
	public abstract XMLData QryCheckTallyCtrl(XMLData queryData) throws Exception;

	/**
	 * 分解入库间过渡帐户有效年数
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract String getInEarn_ChooseOut() throws Exception;

	/**
	 * 退付书打印
	 * 
	 * @param CollectionList
	 * @throws Exception
	 */
	public abstract void PrinitOrder(List CollectionList) throws Exception;

	/**
	 * Returns a plain yes/no result. QryCheckTallyCtrl returns the check result as XMLData.
	 */
	public abstract boolean qryCheckTally(XMLData queryData) throws Exception;

	/**
	 * Returns a status string for the record chr_id. Callers must compare it as a string value.
	 */
	public abstract String getIsUnEarUnAuditData(String chr_id) throws Exception;
}

/*
 * Declares the bank reconciliation service. Every operation is keyed by a bank id and a collate
 * date string. The reads cover real income records and reconciliation records, as full lists,
 * counts, pages, unmatched rows and maximum check numbers. The actions run a reconciliation, send
 * pending detail to the bank, force a match with repair steps, and find the last successful date.
 * The updating actions and findCheckSuccDate declare Exception; the plain queries do not. The
 * interface fixes no call order and no date format.
 */
package com.milatec.untax.bankcollate.ibs;

import java.util.List;

/**
 * The paged variants take pageNo and pageSize alongside the same bank id and date, and leave it to
 * the implementation whether pages are counted from zero or one.
 */
public interface IBS_BankCollate {

	// 根据银行ID查询实际收入数据
	public List queryRealData(String chr_bank_id, String chr_collate_date);

	// 根据银行ID查询对账数据
	public List queryCollateData(String chr_bank_id, String chr_collate_date);

	// 更新实收数据成功的对账状态和实收编号
	public int upCollateSuccDataStates(String chr_bank_id,
			String chr_collate_date) throws Exception;

	// 根据银行ID查询实际收入数据笔数
	public int queryRealDataCount(String chr_bank_id, String chr_collate_date);

	// 根据银行ID查询对账数据笔数
	public int queryCollateDataCount(String chr_bank_id, String chr_collate_date);

	// 查询对账数据成功笔数
	public int queryCollatedSuccDataCount(String chr_bank_id,
			String chr_collate_date);

	// 根据银行ID查询对账数据不成功记录
	public List queryUnsuccDataList(String chr_bank_id, String chr_collate_date);

	// 查询对账明细流水号中最大的行
	public String getMaxCheckNum(String chr_bank_id, String chr_collate_date);

	// 查询对账明细流水号中最大的行 --根据银行ID
	public String getMaxCheckNumByBankId(String chr_bank_id,
			String chr_collate_date);

	// 根据银行ID分页查询实际收入数据
	public List queryRealDataByPager(String chr_bank_id,
			String chr_collate_date, int pageNo, int pageSize);

	// 根据银行ID分页查询对账数据
	public List queryCollateDataByPager(String chr_bank_id,
			String chr_collate_date, int pageNo, int pageSize);
	
	/**
	 * Unlike the other queries, this one takes a begindate and enddate pair as well as the collate
	 * date, and the interface fixes neither their format nor whether the range includes its ends.
	 */
	public List queryCollateDataIncSuccUnSucc(String chr_bank_id,
            String chr_collate_date,
            String begindate,
            String enddate);

	// 查询已对账的成功数据(历史)
	public List queryCollatedSuccDataByPager(String chr_bank_id,
			String chr_collate_date, int pageNo, int pageSize);

	// 执行对账
	public int collate(String chr_bank_id, String chr_collate_date)
			throws Exception;

	// 查询待发送明细流水号
	public List queryCheckNum(String chr_bank_id, String chr_collate_date);

	// 已待发送的数据发送到银行
	public void sendToBank(String chr_bank_id, String chr_collate_date)
			throws Exception;

	// 查询待对账数据成功笔数
	public int queryToCollateSuccDataCount(String chr_bank_id,
			String chr_collate_date);

	// 查询待对账数据总笔数
	public int queryToCollateDataCount(String chr_bank_id,
			String chr_collate_date);

	// 查询实收对账失败的数据笔数
	public int queryRealDataUnSuccDataCount(String chr_bank_id,
			String chr_collate_date);

	/**
	 * 对指定银行,指定日期的数据,对银行进行强制性的勾对. 包括:
	 * 1、对于数据实收银行进行数据与银行记录的勾对，包括对账失败删除内部收入，以及对账成功修改标志
	 * 2、对于银行中的多记录或人行重记录的多出（重复的部分）进行回调 3、对于外部存款明细的相关数据进行同步 4、根据外来存款明细的对账状态等,对内部收入进行同步
	 * 5、对于银行数据中存在勾稽不上内部收入信息的数据进行补记录
	 * 
	 * @param chr_bank_id
	 * @param chr_collate_date
	 * @throws Exception
	 */
	public void chkCollect_Force(String chr_bank_id, String chr_collate_date)
			throws Exception;

	/**
	 * 查找上次对账成功的日期
	 * 
	 * @param chr_bank_id
	 * @param chr_collate_date
	 * @return
	 * @throws Exception
	 */
	public List findCheckSuccDate(String chr_bank_id, String chr_collate_date)
			throws Exception;

}

package com.milatec.untax.basedata.staffinfo.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 功能：人员信息管理
 */
public interface IBS_StaffInfo {

	/**
	 * 无征管查询时：查询出单位部门人员信息
	 * @return
	 * @throws Exception
	 */
	public List getStaffOrinazation() throws Exception;

	/**
	 * Fetches one staff record by its key string.
	 */
	public XMLData getSingRecordByKey(String keyValues) throws Exception;

	/**
	 * Paged counterpart to the unpaged organisation query; pageIndex and pageRows select the page.
	 */
	public List getStaffInfo(int pageIndex, int pageRows,
			XMLData dataformGrid) throws Exception;

	/**
	 * @param dataformGrid
	 *            主表数据
	 * @return boolean 是否成功
	 * @throws Exception
	 */
	public boolean saveRecord(XMLData dataformGrid, String zzApp) throws Exception;

	/**
	 * Deletes one record; deleteRecords takes a list of key data. Both report success as a
	 * boolean.
	 */
	public boolean deleteRecord(XMLData data) throws Exception;

	public boolean deleteRecords(List keyDataes) throws Exception;

	/**
     * 无征管查询时，拼接企业人员在保留所有单位时在树结构sql
     * @return String sql
     */
	public String getEnterpriseSql(boolean isAll) throws Exception;

	/**
	 * 导入excel数据
	 * @param importLists
	 * @param keyFields
	 * @return
	 * @throws Exception
	 */
	public List imprtExcel(List importLists, List keyFields) throws Exception;

	/**
	 * 导入excel后，插入任职信息
	 * @param dataFormExcel
	 * @param keySort
	 * @param fieldKey
	 */
	public void insertIntoSupplyPersonnel(List dataFormExcel, String keySort, String fieldKey) throws Exception;

	/**
	 * Takes the same page arguments as getStaffInfo plus a keySort string.
	 */
	public List getStaffInfoExceptInsertData(int pageIndex, int pageRows, XMLData dataformGrid, String keySort) throws Exception;

	/**
     * 校验导入Excel是否存在错误值
	 * @param dataFormExcel
	 * @param keySort
	 * @return
	 * @throws Exception
	 */
	public String checkExcelDataIsError(List dataFormExcel, List keySort) throws Exception;


}

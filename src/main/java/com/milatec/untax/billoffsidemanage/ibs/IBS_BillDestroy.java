/*
 * Declares the service contract behind the bill destroy screen. Its operations take XMLData or
 * plain strings and return lists, XMLData, flags or nothing, and each one declares throws
 * Exception. UI_BillDestroy_Main obtains an implementation from a Spring bean factory and calls
 * only findDataByName, findDataListByName and getTask.
 */
package com.milatec.untax.billoffsidemanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * The screen expects findDataByName to return a two-element list. Element 0 must parse as the
 * total number of matching rows, and element 1 holds the rows of the requested page.
 */
public interface IBS_BillDestroy {
    /**
     * 修改保存
     */
	public boolean saveorUpdateKindData(XMLData data, String ien_id,
			List billkind, List datalist)throws Exception;

    /**
     * 查询数据
     */
    public List findDataByName(XMLData conditon)throws Exception;;

    /**
     * 删除数据
     */
	public boolean deleteByName(XMLData conditon)throws Exception;;

    /**
     * 判断是否是重复数据
     */
	public boolean findDataById(String id)throws Exception;;

    /**
     * 通过主ID查询数据
     */
	public List findDataListByName(String chr_id)throws Exception;;

	/**
	 * Audited, Back and unAudited return nothing, so a caller learns of a failure only through a
	 * thrown exception.
	 */
	public void Audited(XMLData args)throws Exception;

	public void Back(XMLData args) throws Exception;

    /**
     * 获取勾稽任务
     */
    public XMLData getTask(String module_id)throws Exception;

    public List getAllAreaInfo(String billserial_id, String bill_begin_no,
			String bill_end_no, String date_f, String date_t)throws Exception;

	public XMLData findDataListByBillLength(String bill_length)throws Exception;

    /**
     * 反审核
     */
	public void unAudited(XMLData args) throws Exception;

	public boolean verdictAreaIsUsed(String check_flag, String billtypeno,
			String date_f, String date_t)throws Exception;

	public List findDataListByBillType(String bill_type_id_select)throws Exception;

    /**
     * 判断是否有审核线报损的数据
     */
    public boolean getBillTypeNumIsUsed(String billtypeno, String check_flag,String date_f, String date_t)throws Exception;
    
}

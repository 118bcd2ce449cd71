package com.milatec.untax.billrecbuybookmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/*
* 票据领购簿服务接口
*/
public interface IBS_BillRecBuyBook {

	/*
	* 查询票据领购簿列表，conditionData为查询条件
	*/

	List getBillRecBuyBookList(XMLData conditionData) throws Exception;

	/*
	* 添加票据领购簿，xmlData为票据领购簿信息
	*/
	void Add(XMLData xmlData) throws Exception;

	/*
	* 修改票据领购簿，xmlData为票据领购簿信息
	*/
	void Mod(XMLData xmlData) throws Exception;

	/*
	* 删除票据领购簿
	*/
	void Del(XMLData xmlData) throws Exception;

	/*
	 * 编号是否存在
	 */
	boolean IsCodeExists(String sCode, String sId);

	/*
	 * 名称是否存在
	 */
	boolean IsNameExists(String sName, String sId);
	
    /**
     * 作废
     */
	void Cancel(XMLData xmlData) throws Exception;
}

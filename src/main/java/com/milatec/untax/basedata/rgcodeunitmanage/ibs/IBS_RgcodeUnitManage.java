package com.milatec.untax.basedata.rgcodeunitmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Service behind the region/unit screen. It supplies the region tree, the rows for one region
 * code, and the save of those rows.
 */
public interface IBS_RgcodeUnitManage {
	/**
	 * 查询区划表数据（左树数据）
	 * @return
	 * @throws Exception
	 */
	public List qryRgcodedata() throws Exception ;
	/**
	 * 根据区划编码查询出该区划的所有编码
	 * @return
	 * @throws Exception
	 */
	public List qryRgcodeToUnitManage(String strRgCode) throws Exception ;
	/**
	 * 保存数据
	 * @return
	 * @throws Exception
	 */
	public boolean SaveData(XMLData xml, List lstType)  throws Exception ;
}

/*
 * Declares the service calls for in-item uniform data: query all bills, save a record, and look up
 * by key.
 */
package com.milatec.untax.uniformmanage.initemuniform.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_InItemUniform {
	// 取表数据（查所有单据）
	public List qryInItemdata() throws Exception;

	// 保存数据
	public boolean saveInItemUniform(XMLData data) throws Exception;
	
	public List qrySetUpDownData(String key) throws Exception;
}

/*
 * Declares the file-basis record service. Add, modify and delete each take one XMLData record; the
 * list methods query all rows, by chr id, by a single id or by chr_name; getRandomGuid returns a
 * GUID string.
 */
package com.milatec.untax.basedata.filebymanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 文件依据(档案)业务接口，由BS_FileByManage_BO实现，bean为UnTax.FileByManage_Service
 */
public interface IBS_FileByManage {
	void Add(XMLData FileByManageData) throws Exception;
	void Mod(XMLData FileByManageData) throws Exception;
	void Del(XMLData FileByManageData) throws Exception;
	List qrydata() throws Exception;
	List QryFileByManageByChrId(String chrId) throws Exception;
	List findAllFlieproofs() throws Exception;
	String getRandomGuid();
	List finaFileproofbyID(String id) throws Exception;
	List findDatabyInsert(String chr_name) throws Exception;
}

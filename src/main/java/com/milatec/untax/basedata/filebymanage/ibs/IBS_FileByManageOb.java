/*
 * Declares original-copy operations: list or delete the copies of a file id, insert a list of
 * copies, and fetch one copy by its id.
 */
package com.milatec.untax.basedata.filebymanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 文件依据原件业务接口，由BS_FileByManageOb_BO实现，bean为UnTax.FileByManageOb_Service
 */
public interface IBS_FileByManageOb {
	List getOBByFileId(String file_id) throws Exception;
	void insertOB(List list) throws Exception;
	void deleteOBById(String file_id) throws Exception;
	XMLData getOBById(String ob_id) throws Exception;
}

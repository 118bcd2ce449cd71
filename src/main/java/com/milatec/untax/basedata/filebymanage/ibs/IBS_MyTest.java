/*
 * Declares the same four original-copy operations as IBS_FileByManageOb, with identical
 * signatures: lookups by file or copy id, batch insert, delete by file id.
 */
package com.milatec.untax.basedata.filebymanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 原件业务接口，由BS_MyTest_BO实现，bean为UnTax.MyTest_Service
 */
public interface IBS_MyTest {
	List getOBByFileId(String file_id) throws Exception;
	void insertOB(List list) throws Exception;
	void deleteOBById(String file_id) throws Exception;
	XMLData getOBById(String ob_id) throws Exception;
}

/*
 * Declares the service that lists topdown objects and creates, updates, deletes and looks up their
 * allotment records by chr_id.
 */
package com.milatec.untax.basedata.hiberarchyobject.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_TopdownObject {
	public List findAllTopdownObject() throws Exception;

	public boolean creatTopdownAllot(XMLData xmlTmp) throws Exception;

	public boolean updateTopdownAllot(XMLData xmlTmp) throws Exception;

	public boolean deleteTopdownAllot(XMLData xmlTmp) throws Exception;

	public java.util.List findTopdownAllotByChrId(String s) throws Exception;
}

/*
 * Declares the staff group service that both screens get from the same Spring bean factory. It
 * covers unit and group lookups, paged listing, reading one record by key, saving in a given mode,
 * deleting, and the search SQL for the unit picker.
 */
package com.milatec.untax.basedata.stafforganization.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_StaffOrganization {
	public String getEnterpriseSql(boolean ignoreDisableState) throws Exception;

	public List getIenInfo() throws Exception;

	public boolean deleteRecord(XMLData data) throws Exception;

	public List getOrganizationInfo(int pageIndex, int pageSize, XMLData data)
			throws Exception;

	public boolean saveRecord(XMLData data, String modify) throws Exception;

	public XMLData getSingRecordByKey(String chr_id) throws Exception;

	public List getEnterpriseByUser() throws Exception;

	public List getStaffOrganizationByIen() throws Exception;
}

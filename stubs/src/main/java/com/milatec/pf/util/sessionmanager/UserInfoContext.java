package com.milatec.pf.util.sessionmanager;

import com.milatec.pf.util.Settings;

/**
 * Stand-in for the platform's signed-in user context: user, role, region, set year and org from
 * the settings (sign-in is not rebuilt).
 */
public class UserInfoContext {

	public String getUserID() {
		return Settings.get("user.id", "1001");
	}

	public String getRoleID() {
		return Settings.get("role.id", "R001");
	}

	public String getCurrRegion() {
		return Settings.get("region", "000000");
	}

	public String getSetYear() {
		return Settings.get("set.year", String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)));
	}

	public String getBelongOrg() {
		return Settings.get("belong.org", "001");
	}

	public String getOrgType() {
		return Settings.get("org.type", "002");
	}

	public String getOrgCode() {
		return Settings.get("org.code", "001");
	}

	public String getPageSize() {
		return Settings.get("page.size", "20");
	}

	/** The same values by their column names (user_id, role_id, rg_code, set_year, ...). */
	public Object getAttribute(String name) {
		if ("user_id".equalsIgnoreCase(name))
			return getUserID();
		if ("role_id".equalsIgnoreCase(name))
			return getRoleID();
		if ("rg_code".equalsIgnoreCase(name))
			return getCurrRegion();
		if ("set_year".equalsIgnoreCase(name))
			return getSetYear();
		if ("belong_org".equalsIgnoreCase(name))
			return getBelongOrg();
		if ("org_type".equalsIgnoreCase(name))
			return getOrgType();
		if ("org_code".equalsIgnoreCase(name))
			return getOrgCode();
		return Settings.get(name, null);
	}
}

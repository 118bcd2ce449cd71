/*
 * Holds a table name and an is_nullable string as public fields, which are also reachable through
 * plain getters and setters.
 */
package com.milatec.untax.basedata.staffinfo.ui;

public class StaffConditionBean {
	 public String baseTableName=null;//表名
     public String  is_nullable=null;
    
	public String getBaseTableName() {
		return baseTableName;
	}
	public void setBaseTableName(String baseTableName) {
		this.baseTableName = baseTableName;
	}
	public String getIs_nullable() {
		return is_nullable;
	}
	public void setIs_nullable(String is_nullable) {
		this.is_nullable = is_nullable;
	}
}

package com.milatec.pf.workflow.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's workflow query parts: tables to add to a query's FROM list and the
 * condition (starting with " and ") that keeps the records in a status.
 */
public class FWFSqlDTO implements Serializable {

	private String table_clause = "";
	private String where_clause = "";

	public String getTable_clause() {
		return table_clause;
	}

	public void setTable_clause(String table_clause) {
		this.table_clause = table_clause;
	}

	public String getWhere_clause() {
		return where_clause;
	}

	public void setWhere_clause(String where_clause) {
		this.where_clause = where_clause;
	}
}

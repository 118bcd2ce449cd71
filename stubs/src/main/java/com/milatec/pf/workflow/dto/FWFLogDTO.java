package com.milatec.pf.workflow.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's workflow statistics record: a status code and how many records
 * of a module are in it.
 */
public class FWFLogDTO implements Serializable {

	private String status_code;
	private String num;

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}

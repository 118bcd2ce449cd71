package com.milatec.pf.dictionary.dto;

/**
 * Stand-in for the platform's element value DTO: names one value (chr_id) of an element
 * (ele_code).
 */
public class FElementDTO extends java.util.HashMap {

	private static final long serialVersionUID = 1L;

	public String getChr_id() {
		return (String) get("chr_id");
	}

	public void setChr_id(String chrId) {
		put("chr_id", chrId);
	}

	public String getEle_code() {
		return (String) get("ele_code");
	}

	public void setEle_code(String eleCode) {
		put("ele_code", eleCode);
	}
}

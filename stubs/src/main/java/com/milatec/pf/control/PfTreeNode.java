package com.milatec.pf.control;

/**
 * Stand-in for the platform's tree node content: the user object of each node of an FTree,
 * holding the shown text, the node's code (value), its record (customer object) and its check
 * mark.
 */
public class PfTreeNode {

	private String showContent = "";

	private String value;

	private Object customerObject;

	private boolean isSelect;

	public String getShowContent() {
		return showContent;
	}

	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Object getCustomerObject() {
		return customerObject;
	}

	public void setCustomerObject(Object customerObject) {
		this.customerObject = customerObject;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String toString() {
		return showContent;
	}
}

package com.milatec.pf.control.dto;

/**
 * Stand-in for the platform's control description: the id and title of one field of a view.
 */
public class FControlDTO {

	private String id;

	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

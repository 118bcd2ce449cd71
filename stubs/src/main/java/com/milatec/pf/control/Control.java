package com.milatec.pf.control;

/**
 * Stand-in for the platform's control contract: every F-control carries an id, by which
 * layouts name it and getSubControl finds it.
 */
public interface Control {

	String getId();

	void setId(String id);
}

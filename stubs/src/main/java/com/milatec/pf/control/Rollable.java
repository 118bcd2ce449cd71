package com.milatec.pf.control;

/**
 * Stand-in for the platform's paging callback: FPageRoller asks it for a page and gets the
 * total row count back.
 */
public interface Rollable {

	int jump(int pageIndex, int pageRows);
}

package com.milatec.pf.util;

/**
 * Stand-in for the platform's paging settings: the current page, the rows of a page
 * (pagecount) and the total rows found.
 */
public class FPaginationDTO extends DTO {

	private int currpage;
	private int pagecount;
	private int rows;
	private int totalrows;

	public int getCurrpage() {
		return currpage;
	}

	public void setCurrpage(int currpage) {
		this.currpage = currpage;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getTotalrows() {
		return totalrows;
	}

	public void setTotalrows(int totalrows) {
		this.totalrows = totalrows;
	}
}

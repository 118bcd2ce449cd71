/*
 * Holds one page of a paged query: the rows of that page and the total row count, which is set
 * separately and need not equal the list size.
 */
package com.milatec.untax.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询的结果：当前页数据及总行数
 */
public class PageListBean implements Serializable {
    private List dataList;// 当前页数据

    private int totalrows;// 总行数

    public List getDataList() {
        return dataList;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public int getTotalrows() {
        return totalrows;
    }

    public void setTotalrows(int totalrows) {
        this.totalrows = totalrows;
    }
}

/*
 * Collects SQL filter parts for list queries: and() queues conditions, toString() renders them
 * behind the main-table alias, and addOrderBy builds the order clause as items arrive; the other
 * fields are plain holders.
 */
package com.milatec.untax.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件对象：主表别名、明细表别名、关联表、特殊SQL、排序及逐条追加的and条件。
 * toString()返回以" and "开头的条件串(字段前加主表别名)，可直接接在"1=1"之后。
 */
public class WhereObject implements Serializable {
    private String alias = "t";// 主表别名

    private String detailAlias = "d";// 明细表别名

    private String relatingAlias = "";// 关联表(以逗号开头)

    private String specialSql = "";// 特殊SQL条件

    private String orderBy = "";// 排序子句

    private Object object;// 条件对象(ConditionObj)

    private List conditions = new ArrayList();// and条件：{字段, 运算符, 值}

    /**
     * 追加条件：and 别名.字段 运算符 值，值按SQL写法给出(字符串带引号)
     */
    public void and(String field, String operator, String value) {
        // Each entry is a three-element array of field, operator and value, and toString() joins
        // the three parts verbatim with single spaces.
        conditions.add(new String[] { field, operator, value });
    }

    /**
     * 追加排序项，如"create_date desc"
     */
    public void addOrderBy(String order) {
        // The prefix is applied when the item is added. With alias "t", adding "create_date desc"
        // and then "id" gives " order by t.create_date desc,t.id", and a later setAlias does not
        // change this text.
        orderBy += ("".equals(orderBy) ? " order by " : ",") + prefix() + order;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < conditions.size(); i++) {
            String[] c = (String[]) conditions.get(i);
            // prefix() is called at render time, so the conditions follow the alias current when
            // toString() runs, even if setAlias was called after and().
            sb.append(" and ").append(prefix()).append(c[0]).append(" ").append(c[1]).append(" ").append(c[2]);
        }
        return sb.toString();
    }

    // 字段前的别名前缀
    private String prefix() {
        // A null or blank alias gives no prefix, leaving the field names bare.
        return alias == null || alias.trim().equals("") ? "" : alias.trim() + ".";
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDetailAlias() {
        return detailAlias;
    }

    public String getRelatingAlias() {
        return relatingAlias;
    }

    public void setRelatingAlias(String relatingAlias) {
        this.relatingAlias = relatingAlias;
    }

    public String getSpecialSql() {
        return specialSql;
    }

    public void setSpecialSql(String specialSql) {
        // Null is stored as "", so callers can append the value without a null check.
        this.specialSql = specialSql == null ? "" : specialSql;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}

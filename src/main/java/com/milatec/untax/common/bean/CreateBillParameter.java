package com.milatec.untax.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable only while every Object field holds a serializable instance when written; otherwise
 * serialization fails with NotSerializableException.
 */
public class CreateBillParameter implements Serializable {
    private String billCOA;// 当前制单主表的COA
    private String detailCOA;// 当前制单子表的COA
    private String billTableName;// 当前业务对应的主表的名字
    private String detailTableName;// 当前业务对应的子表的名字
    private String billViewName;// 当前主表对应的Sql视图名字
    private String detailViewName;// 当前子表对应的Sql视图名字
    private String billIDName;
    private Object billPojoObject;// 当前制单主表的实例
    private Object detailPojoObject;// 当前制单子表的实例
    private Object detailDtoObject;// 当前子表的业务对应实例
    private Object billDtoObject;// 当前主表业务对应实例
    private List sumFileName=new ArrayList();//业务主表需要在子表中汇总得到的字段
    private List updateFields = new ArrayList();
    private List orderFields = new ArrayList();
    /**
     * Null until setSpecialFields is called. The array is stored as passed, so later edits by the
     * caller show through here.
     */
    private String specialFields[];// 需要特殊处理的字段（就直接填上值，而不从相同字段名里取值）
    /**
     * Starts at -1 until setUniteBillFlag is called. uniteBillRule likewise stays null until set,
     * unlike the three lists, which start empty.
     */
    private int uniteBillFlag = -1;
    private List uniteBillRule = null;

   
    /**
     * @return Returns the billCOA.
     */
    public String getBillCOA() {
        return billCOA;
    }

    public int getUniteBillFlag() {
        return uniteBillFlag;
    }

    public void setUniteBillFlag(int uBillFlag) {
        uniteBillFlag = uBillFlag;
    }

    public List getUniteBillRule() {
        return uniteBillRule;
    }

    public void SetUniteBillRule(List uBillRule) {
        uniteBillRule = uBillRule;
    }

    /**
     * @param billCOA
     *            The billCOA to set.
     */
    public void setBillCOA(String billCOA) {
        this.billCOA = billCOA;
    }

    /**
     * @return Returns the billTableName.
     */
    public String getBillTableName() {
        return billTableName;
    }

    /**
     * @param billTableName
     *            The billTableName to set.
     */
    public void setBillTableName(String billTableName) {
        this.billTableName = billTableName;
    }

    /**
     * @return Returns the detailCOA.
     */
    public String getDetailCOA() {
        return detailCOA;
    }

    /**
     * @param detailCOA
     *            The detailCOA to set.
     */
    public void setDetailCOA(String detailCOA) {
        this.detailCOA = detailCOA;
    }

    /**
     * @return Returns the detailTablename.
     */
    public String getDetailTablename() {
        // Reads the same field as getDetailTableName, and both setters write it, so either pair
        // may be used.
        return detailTableName;
    }

    /**
     * @param detailTablename
     *            The detailTablename to set.
     */
    public void setDetailTablename(String detailTablename) {
        this.detailTableName = detailTablename;
    }

    public Object getBillPojoObject() {
        return billPojoObject;
    }

    public void setBillPojoObject(Object pojoObject) {
        this.billPojoObject = pojoObject;
    }

    /**
     * @return Returns the billIDName.
     */
    public String getBillIDName() {
        return billIDName;
    }

    /**
     * @param billIDName
     *            The billIDName to set.
     */
    public void setBillIDName(String billIDName) {
        this.billIDName = billIDName;
    }

    /**
     * @return Returns the detailViewName.
     */
    public String getDetailViewName() {
        return detailViewName;
    }

    /**
     * @param detailViewName
     *            The detailViewName to set.
     */
    public void setDetailViewName(String detailViewName) {
        this.detailViewName = detailViewName;
    }

    /**
     * @return Returns the billViewName.
     */
    public String getBillViewName() {
        return billViewName;
    }

    /**
     * @param billViewName
     *            The billViewName to set.
     */
    public void setBillViewName(String billViewName) {
        this.billViewName = billViewName;
    }

    /**
     * @return Returns the detailPojoObject.
     */
    public Object getDetailPojoObject() {
        return detailPojoObject;
    }

    /**
     * @param detailPojoObject
     *            The detailPojoObject to set.
     */
    public void setDetailPojoObject(Object detailPojoObject) {
        this.detailPojoObject = detailPojoObject;
    }

    /**
     * @return Returns the detailTableName.
     */
    public String getDetailTableName() {
        return detailTableName;
    }

    /**
     * @param detailTableName
     *            The detailTableName to set.
     */
    public void setDetailTableName(String detailTableName) {
        this.detailTableName = detailTableName;
    }

    /**
     * @return Returns the sumFileName.
     */
    public List getSumFileName() {
        // Returns the live list, not a copy, so changes by callers alter this parameter object.
        return sumFileName;
    }

    public void addSumFileName(String deltailFieldName, String billFieldName) {
        // Each entry is a two-element Object[]: the detail field name at index 0 and the bill
        // field name at index 1. Readers of getSumFileName must keep that order.
        this.sumFileName.add(new Object[]{deltailFieldName,billFieldName});
    }

    /**
     * @return Returns the specialFields.
     */
    public String[] getSpecialFields() {
        return specialFields;
    }

    /**
     * @param specialFields
     *            The specialFields to set.
     */
    public void setSpecialFields(String[] specialFields) {
        this.specialFields = specialFields;
    }

    /**
     * @return Returns the billDtoObject.
     */
    public Object getBillDtoObject() {
        return billDtoObject;
    }

    /**
     * @param billDtoObject
     *            The billDtoObject to set.
     */
    public void setBillDtoObject(Object billDtoObject) {
        this.billDtoObject = billDtoObject;
    }

    /**
     * @return Returns the detailDtoObject.
     */
    public Object getDetailDtoObject() {
        return detailDtoObject;
    }

    /**
     * @param detailDtoObject
     *            The detailDtoObject to set.
     */
    public void setDetailDtoObject(Object detailDtoObject) {
        this.detailDtoObject = detailDtoObject;
    }

    
    public List getUpdateFields() {
        return updateFields;
    }

   
    /**
     * Replaces the list outright. Passing null makes later addUpdateFields calls throw
     * NullPointerException.
     */
    public void setUpdateFields(List updateFields) {
        this.updateFields = updateFields;
    }

    
    public void addUpdateFields(String field) {
        this.updateFields.add(field);
    }

    
    public void addOrderFields(String order,String field) {

        // Each entry is Object[]{order, field}, with the order value at index 0 and the field name
        // at index 1. The list keeps the order of the calls.
        this.orderFields.add(new Object[] {order,field});
       
    }
    
    public List getOrderFields() {
        return this.orderFields;
    }
    
}

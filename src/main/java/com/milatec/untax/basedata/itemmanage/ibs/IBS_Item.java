/*
 * Declares the service calls for item records, most of them keyed by chr_id: create, modify and
 * delete, single, filtered and historical lookups, version and code queries, parent, child and
 * leaf updates, usage checks, and copying items in and out. Every method declares throws
 * Exception, so every caller must handle failure.
 */
package com.milatec.untax.basedata.itemmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_Item {
    XMLData getItem() throws Exception ;

    XMLData insertItem(XMLData xmldata) throws Exception ;

    XMLData modifyData(String chr_id, XMLData data) throws Exception ;

    boolean deleteItem(XMLData param) throws Exception ;

    XMLData getItemByCondition(int intIndex, int checknum, String chr_name) throws Exception ;

    java.util.List findAllItems(String param) throws Exception ;

    java.util.List findHistoryItems(XMLData param) throws Exception ;

    XMLData getItemDataByID(String chr_id) throws Exception ;

    boolean updateUnitItemEnabled(XMLData param) throws Exception ;

    boolean hasChild(XMLData param) throws Exception ;// 判断项目是否有下级项目

    boolean isUsed(XMLData date) throws Exception ;// 判断项目是否已经有数据

    java.util.List OutputItemByID(String chr_id) throws Exception ;

    String getChr_code(String chr_id) throws Exception ;

    void PutinItemByID(XMLData param) throws Exception ;

    String getLast_ver(String chr_id) throws Exception ;

    void DelRecode(String param) throws Exception ;

    boolean Judgement(XMLData param) throws Exception ;

    void Updata(java.util.List param) throws Exception ;

    void updateLeaf(String param) throws Exception ;

    java.util.List getchr_List(String param) throws Exception ;

    java.util.List FindCurrentParentId(String param) throws Exception ;

    /**
     * The row number comes back as a String, so callers must parse it; a caller that parses it
     * fails on a non-numeric value.
     */
    String getRowNo(String param) throws Exception ;

    boolean judgeItemIsUsed(String param) throws Exception ;
}

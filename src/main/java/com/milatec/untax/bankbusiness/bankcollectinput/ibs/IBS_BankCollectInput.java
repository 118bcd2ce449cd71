/*
 * Declares a contract of operations that implementations must supply, and states no behaviour
 * itself. Most operations take an XMLData argument and declare that they may throw any Exception,
 * so callers must handle checked failures.
 */
package com.milatec.untax.bankbusiness.bankcollectinput.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BankCollectInput {
    /**
     * Takes a raw List, so the compiler does not check its element type.
     */
    public String SaveDb(XMLData xmlData, List list) throws Exception;

    public List getCollectionList(XMLData xmlData) throws Exception;

    public List getDetailList( String collection_id ) throws Exception;

    public void setCollectionFlag( XMLData xmlData ) throws Exception;

    public XMLData getTask( XMLData xmlData ) throws Exception;

    public void PrintCollect( XMLData xmlData ) throws Exception;

    public void EraseList( XMLData xmlData ) throws Exception;

    public void CancelEraseList(XMLData xmlData) throws Exception;

    public void ReturnList(XMLData xmlData) throws Exception;

    public void CancelReturnList(XMLData xmlData) throws Exception;

    public String getAllVerify_No( XMLData xmlData ) throws Exception;

    /**
     * Unlike most methods here, it declares no checked exception.
     */
    public String getButtonIDByCodeAndMID(String code, String menu_id);

    public String qryCheckNum(String cust_id, String type_id, String accountType) throws Exception;

    /**
     * Interface methods are implicitly public and abstract, so this one needs no modifier.
     */
    String getEnId();

    public XMLData getBillTypeInfo(String type_id) throws Exception;

    public void setCheckFlag(String values) throws Exception;

    public void addGathering(XMLData args) throws Exception;

    public void eraseCollectionFlag(XMLData args) throws Exception;
}

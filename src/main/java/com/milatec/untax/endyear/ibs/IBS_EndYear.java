/*
 * Declares the year-end service that both dialogs get from the Spring bean factory under the name
 * "UnTax.EndYear_Service". It fixes only the signatures, so what each call reads or writes depends
 * on the implementation wired in that configuration. The query methods take a numeric year code, a
 * refresh flag and filter arguments, and return raw lists. The carry-over methods take the year
 * code as a String and return nothing. All methods but deleteMainAndDetailTableDatas declare
 * throws Exception, so callers must handle a checked exception around each call.
 */
package com.milatec.untax.endyear.ibs;

import java.util.List;

public interface IBS_EndYear {
    /**
     * These balance queries take yearcode as an int and return an untyped List, so callers cast
     * each element themselves; the matching carry*Over methods below take the same year code as a
     * String.
     */
    public List getDistributeBalanceResults(int yearcode, int refreshflag, String type, String bldtid, String filterStr) throws Exception;
    public List getPutsaleBalanceResults(int yearcode, int refreshflag, String type, String bldtid, String filterStr) throws Exception;

    public List getUnitPutsaleBalanceResults(int yearcode, int refreshflag, String type, String bldtid, String filterStr) throws Exception;


    public List getReceiveBalanceResults(int yearcode, int refreshflag, String type, String isself) throws Exception;
    public List getInstoreBalanceResults(int yearcode,int refreshflag, String loadtype,String type) throws Exception;
    public List getDispatchBalanceResults(int yearcode,int refreshflag, String loadtype,String type) throws Exception;
    public List getAccreditprintBalanceResults(int yearcode, int refreshflag, String type, String bldtid) throws Exception;
    public List getAllowprintBalanceResults(int yearcode, int refreshflag, String type, String bldttypeid) throws Exception;
    public List getCzinstoreBalanceResults(int yearcode,int refreshflag, String loadtype,String type) throws Exception;
    public void saveDblinkString(String dblinkString) throws Exception;

    public void saveBusiness() throws Exception;

    public String searchDblinkString() throws Exception;
    public void updateDblinkString(String dblinkString) throws Exception;

    /**
     * UISysModuleTreeDialog passes its workflow number here and builds its tree from the keys
     * "module_code" and "module_name". It later reads "module_id" from the chosen node, so each
     * element must carry all three keys.
     */
    public List getAllModules(String wt_num) throws Exception;

    public List getAllRoles() throws Exception;

    public void carryDistributeBalanceOver(String yearcode) throws Exception;
    public void carryPutsaleBalanceOver(String yearcode) throws Exception;

    public void carryUnitPutsaleBalanceOver(String yearcode) throws Exception;



    public void carryReceiveBalanceOver(String yearcode) throws Exception;
    public void carryInstoreBalanceOver(String yearcode) throws Exception;

    public void carryDispatchBalanceOver(String yearcode) throws Exception;
    public void carryAccreditprintBalanceOver(String yearcode) throws Exception;
    public void carryAllowprintBalanceOver(String yearcode) throws Exception;
    public void carryCzinstoreBalanceOver(String yearcode) throws Exception;
    /**
     * Takes the business selector as an int, while findDataListByName and insertNewYearDatas take
     * business as a String.
     */
    public boolean is_BalanceOver(int business) throws Exception;

    public List getOverBalanceResults(int yearcode,String bldtid,String type,String filterStr) throws Exception;
    /**
     * Paged lookup: currentPage selects the page, and the year range is given as two String year
     * codes.
     */
    public List findDataListByName(
            String endYearFlag,
            String business,
            String startYearcode,
            String toYearcode,
            String modelflag,
            int currentPage) throws Exception;

    public int insertNewYearDatas(int startYear, String business) throws Exception;
    public List getMainTableChrId(String ids, String year) throws Exception;

    public void add(String subsysFlag,String tableFlag,
                    String chrId,String yearCode,
                    String endYearFlag,String modelFlag)
            throws Exception;

    public void audit(
            String subsysFlag, String tableFlag,
            String chrId, String yearCode,
            String endYearFlag, String modelFlag)
            throws Exception;
    public void insertAreaDatas(int startYear) throws Exception;
    public List getPutSaleMainTableChrId(String year) throws Exception;
    public List findDataListByNameForPutSaleAndUnit(String endYearFlag,
                                                    String business,
                                                    String startYearcode,
                                                    String toYearcode,
                                                    String modelflag,
                                                    int currentPage) throws Exception;
    /**
     * Unlike every other method here, this one declares no checked exception, so an implementation
     * cannot throw one through it.
     */
    public void deleteMainAndDetailTableDatas(int chrId);
    public void updateBillYearBalanceDatas(
            String startndcode,
            String endndcode,
            String subsysFlag,
            String tableFlag,
            String modelFlag,
            String operName,
            String chrId,
            int i) throws Exception;

    public boolean newEndYearTransfer(boolean zc_destroyed,boolean sendinst,boolean reclinst) throws Exception;


}

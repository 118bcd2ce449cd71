/*
 * Builds Oracle SQL text for bill number ranges and returns it without running it; every method is
 * static and the constructor is private, so the class is never instantiated. Public entry methods
 * turn unit, user, bill type and bill number arguments into a prewhere and a nextwhere fragment.
 * They hand these to a two-argument builder, which places them as quoted literals in a call to the
 * table function untax_BillAreaBalance, next to a source list aliased a and a second list. Quotes
 * inside the fragments are doubled because the fragments end up inside those literals. The report
 * and distribute builders join untax_0_billputsale with isend=1, and the distribute and use
 * builders add a canusedate column from getCanUseDate_SqlList.
 */
package com.milatec.untax.util;

public class BillCalcAreaView
{
    /**
     * Private so the static helpers are reached through the class name only.
     */
    private BillCalcAreaView()
    {
    }

    /**
     * Returns a select-list fragment, starting with a comma, that adds a canusedate column; the
     * choice depends only on whether sPreWhere contains the text billterm, and sPreWhere must not
     * be null since indexOf is called on it.
     */
    private  static  String getCanUseDate_SqlList(String sPreWhere)
    {//获取号段有效期的sql 格式列表
        String sqlList="";
        if (sPreWhere.indexOf("billterm")>=0)
        {
            // When the caller filters on billterm, the term is read from the first matching
            // print-detail row (rownum=1) whose range holds b.bgn_bill_no; the -0 turns the bill
            // number into a number for the between test, and b is the alias the builders give the
            // table function result.
            sqlList=",(select billterm from untax_billaccreditprint_detail where billtype_id=b.untax_billname_id\n"+
                   "      and b.bgn_bill_no-0 between bgn_bill_no and end_bill_no and rownum=1) canusedate\n";
        }else
        { //默认有效期为现在开始2年
            // Otherwise the column is the current date plus 730 days in yyyy-mm-dd form, with no
            // lookup in print detail.
            sqlList=",to_char(sysdate+730,'yyyy-mm-dd') canusedate\n";
        }
        return sqlList;
    }

    /**
     * The date mask has doubled quotes, so this condition is meant to be appended to a prewhere
     * that is itself placed inside a quoted literal; it compares billterm as yyyy-mm-dd text,
     * which sorts in date order, and because it contains billterm it also switches
     * getCanUseDate_SqlList to the print-detail column.
     */
    public static String getCanUseDate_SqlWhere()
    {//获取号段有效期查询 where
        //是否存在号段打印中,此列表中有效期是大于等于当前日期,并且所选的号段在其区间内
       String sql=" and exists(select null from untax_billaccreditprint_detail \n"+
                  " where billterm>=to_char(sysdate,''yyyy-mm-dd'') and billtype_id=a.untax_billname_id\n"+
                  "      and a.bgn_bill_no-0 between bgn_bill_no and end_bill_no) ";
        return sql;
    }

    /**
     * Report ranges for one unit: keeps undeleted source rows whose parent putsale record has the
     * given en_id, with an empty nextwhere.
     */
    public static String findCanReportAreaByPara(String en_id)
    {
        String sqlPreWhere=" and is_deleted=0\n  and exists(select null from untax_0_billputsale where chr_id=a.main_id\n  and en_id=''"+en_id+"'')";
        return findCanReportArea(sqlPreWhere,"");
    }

    /**
     * Chooses the second list by the user parameter untax_endreport_excprint, defaulting to 0,
     * then joins the function result b to untax_0_billputsale m on main_id and keeps finished
     * records (isend=1); is_used and is_deleted come back as constant 0, while rg_code and en_id
     * come from m.
     */
    public static String findCanReportArea(String sqlPreWhere,String sqlNextWhere)
    {
        //找到符合条件的,可上报的区间
        String s_Exclude=Util.getUserPara("untax_endreport_excprint","0");
        String sql="";
        // Any value other than exactly 0 takes the else branch; with 0 the second list is
        // vw_untax_billendreport_list.
        if (s_Exclude.equals("0"))
        {//默认为0,则在未使用中抛
            sql="select b.untax_billname_id billtype_id,b.bgn_bill_no,b.end_bill_no,m.rg_code, b.chr_id,b.main_id, 0 is_used, 0 is_deleted,\n"+
                "       m.en_id"+"\n"+
                "   from table(untax_billinterface_new.untax_BillAreaBalance(\n"+
                "  'untax_0_billputsale_list a',\n"+
                "  'vw_untax_billendreport_list','"+sqlPreWhere+"','"+sqlNextWhere+"')) b,\n"+
                "  untax_0_billputsale m\n"+
                "  where b.main_id=m.chr_id\n"+
                "    and m.isend=1";
        }else
        {//否则在被使用数据中剔出
             // Here the second list is vw_untax_billalreadyused_list and eraseflag=0 is placed in
             // front of the caller's nextwhere, so that fragment must begin with its own and.
             sql="select b.untax_billname_id billtype_id,b.bgn_bill_no,b.end_bill_no,m.rg_code, b.chr_id,b.main_id, 0 is_used, 0 is_deleted,\n"+
                "       m.en_id"+"\n"+
                "   from table(untax_billinterface_new.untax_BillAreaBalance(\n"+
                "  'untax_0_billputsale_list a',\n"+
                "  'vw_untax_billalreadyused_list','"+sqlPreWhere+"',' and eraseflag=0"+sqlNextWhere+"')) b,\n"+
                "  untax_0_billputsale m\n"+
                "  where b.main_id=m.chr_id\n"+
                "    and m.isend=1";

        }
        return sql;
    }

    /**
     * Report ranges that hold a requested span: the begin and end numbers are inserted unquoted,
     * so they must be numeric text, and a row matches only if it contains the whole span, e.g. a
     * request of 100 to 200 keeps a row 50 to 300 but not 150 to 300.
     */
    public static String findCanReportArea(String sPre_billtype,
                                           String sPre_enid,
                                           String sPre_bgnbillno,
                                           String sPre_endbillno,
                                           String sNext_mainid)
    {//找到符合条件的,可上报的区间
        String sqlPreWhere=" and is_deleted=0 "+
                           "\n  and exists(select null from untax_0_billputsale where chr_id=a.main_id\n"+
                           "  and en_id=''"+sPre_enid+"'') and bgn_bill_no<="+sPre_bgnbillno+""+
                                    " and end_bill_no>="+sPre_endbillno+" and untax_billname_id =''"+sPre_billtype+"''";

        String sqlNextWhere="";
        // An empty sNext_mainid adds no nextwhere; otherwise the nextwhere excludes that main_id,
        // and a null value throws on equals.
        if (!sNext_mainid.equals(""))
            sqlNextWhere=" and main_id <> ''"+sNext_mainid+"''";
        return findCanReportArea(sqlPreWhere,sqlNextWhere);
    }

    /**
     * Same span and unit filter as the report overload, with the caller's sPreWhere appended last;
     * if that text contains billterm, the result also carries the print-detail canusedate column.
     */
    public static String findCanDistributeArea(String sPre_billtype,
                                               String sPre_enid,
                                               String sPre_bgnbillno,
                                               String sPre_endbillno,
                                               String sPreWhere,
                                               String sNext_mainid)
    {//找到符合条件的,可划分的区间
        String sqlPreWhere=" and is_deleted=0 "+
                           "\n  and exists(select null from untax_0_billputsale where chr_id=a.main_id\n"+
                           "  and en_id=''"+sPre_enid+"'') and bgn_bill_no<="+sPre_bgnbillno+""+
                           " and end_bill_no>="+sPre_endbillno+" and untax_billname_id =''"+sPre_billtype+"''"+
                           sPreWhere;
        String sqlNextWhere="";
        if (!sNext_mainid.equals(""))
            sqlNextWhere=" and main_id <> ''"+sNext_mainid+"''";
          return findCanDistributeArea(sqlPreWhere,sqlNextWhere);
    }
    /**
     * 获取划分给用户所管理单位的可划分区间
     * @param sPre_billtype String
     * @param sPre_enid String
     * @param sPre_bgnbillno String
     * @param sPre_endbillno String
     * @param sPreWhere String
     * @param sNext_mainid String
     * @param user_id String
     * @return String
     */
public static String findCanDistributeAreaForSecondEN(String sPre_billtype,String sPre_enid,
                                           String sPre_bgnbillno,
                                           String sPre_endbillno,
                                           String sPreWhere,
                                           String sNext_mainid,
                                           String user_id){
                // Unlike the per-unit overload, the unit filter covers every en_id that
                // untax_ienusermanage lists for user_id.
                String sqlPreWhere=" and is_deleted=0 \n"+
                           " and exists(select null from untax_0_billputsale where chr_id=a.main_id\n"+
                           " and en_id in (select ien_id from untax_ienusermanage where user_id=''"+user_id+"'') ) "+
                           " and bgn_bill_no<="+sPre_bgnbillno+""+
                           " and end_bill_no>="+sPre_endbillno+" and untax_billname_id =''"+sPre_billtype+"''"+
                           sPreWhere;

        String sqlNextWhere="";
        if (!sNext_mainid.equals(""))
            sqlNextWhere=" and main_id <> ''"+sNext_mainid+"''";
          return findCanDistributeArea(sqlPreWhere,sqlNextWhere);
}

    /**
     * Shared distribution builder: the second list is untax_0_billdistribute_list, the canusedate
     * column depends on sqlPreWhere, and the result is joined to untax_0_billputsale with isend=1
     * like the report query.
     */
    public static String findCanDistributeArea(String sqlPreWhere,String sqlNextWhere)
    {
        String sql="select b.untax_billname_id billtype_id,b.bgn_bill_no,b.end_bill_no,m.rg_code, b.chr_id,b.main_id, 0 is_used, 0 is_deleted,\n"+
           "       m.en_id"+"\n"+getCanUseDate_SqlList(sqlPreWhere)+
           "   from table(untax_billinterface_new.untax_BillAreaBalance(\n"+
           "  'untax_0_billputsale_list a',\n"+
           "  'untax_0_billdistribute_list','"+sqlPreWhere+"','"+sqlNextWhere+"')) b,\n"+
           "  untax_0_billputsale m\n"+
           "  where b.main_id=m.chr_id\n"+
           "    and m.isend=1";
        return sql;
    }

    public static String findCanDistributeAreaByPara(String en_id,String user_id)
    {
        String sqlPreWhere = null;
        // A non-null, non-empty user_id takes precedence and en_id is ignored; otherwise the
        // filter is the single en_id.
        if(user_id!=null && !"".equals(user_id)){
           sqlPreWhere=" and is_deleted=0\n  and exists(select null from untax_0_billputsale where chr_id=a.main_id\n"+
           "  and en_id in (select ien_id from untax_ienusermanage where user_id=''"+user_id+"'') )";

        }else{
               sqlPreWhere=" and is_deleted=0\n  and exists(select null from untax_0_billputsale where chr_id=a.main_id\n  and en_id=''"+en_id+"'')";

        }
        return findCanDistributeArea(sqlPreWhere,"");
    }


    /**
     * Like findCanDistributeAreaByPara with an added isdisten filter: with a user, the caller's
     * isdisten is compared as quoted text; without one, the value is fixed at 2 and unquoted.
     */
    public static String findAreaDisEn(String en_id,String user_id,String isdisten)
    {
        String sqlPreWhere = null;
        if(user_id!=null && !"".equals(user_id)){
           sqlPreWhere=" and isdisten = ''"+isdisten+"'' and  is_deleted=0\n"+
           "  and exists(select null from untax_0_billputsale where chr_id=a.main_id\n"+
           "  and en_id in (select ien_id from untax_ienusermanage where user_id=''"+user_id+"'') )";

        }else{
               sqlPreWhere=" and isdisten = 2 and is_deleted=0\n  and exists(select null from untax_0_billputsale where chr_id=a.main_id\n  and en_id=''"+en_id+"'')";

        }
        return findCanDistributeArea(sqlPreWhere,"");
    }


    /**
     * 按给定用户ID找到其可以划分的区间
     * @param user_id String
     * @return String
     */
    public static String findCanDistributeAreaByParaForUser(String user_id)
    {
        // Matches the receiver column of the parent putsale record, aliased f, instead of en_id.
        String sqlPreWhere="and is_deleted=0\n  and exists(select null from untax_0_billputsale f where\n"+
        "  f.chr_id=a.main_id and f.receiver=''"+user_id+"'')";

        return findCanDistributeArea(sqlPreWhere,"");
    }


    /**
     * Unlike the distribute builder, the source list is untax_0_billdistribute_list and the second
     * list is vw_untax_billalreadyused_list; b.* is returned without a join, followed by
     * canusedate.
     */
    public static String findCanUseArea(String sqlPreWhere,String sqlNextWhere)
    {
        //从划分明细中剔除已经使用的区域,得到可使用区间
        String sql="select b.*"+getCanUseDate_SqlList(sqlPreWhere)+
            "   from table(untax_billinterface_new.untax_BillAreaBalance(\n"+
           "  'untax_0_billdistribute_list a',\n"+
           "  'vw_untax_billalreadyused_list','"+sqlPreWhere+"','"+sqlNextWhere+"')) b\n";
        return sql;
    }

    /**
     * Use filter: not used up (is_use_over=0), of the given bill type, and belonging to a finished
     * distribution of the unit; the nextwhere stays empty.
     */
    public static String findCanUseArea(String s_Billtype_id,String s_IEN_ID,String userId,String sPreWhere)
    {
        String sqlPreWhere=" and is_use_over=0 and untax_billname_id=''"+s_Billtype_id+"'' "+
                           "and exists(select null from untax_0_billdistribute \n"+
                           "where chr_id=a.main_id and isend=1 and en_id=''"+s_IEN_ID+"''";
        // Only null skips the distributer filter; an empty userId still adds a comparison with an
        // empty string.
        if (userId!=null)
            sqlPreWhere=sqlPreWhere+" and billdistributer=''"+userId+"''";
        // The closing parenthesis comes after the optional distributer test so that test stays
        // inside the exists subquery; sPreWhere is appended outside it and applies to alias a.
        sqlPreWhere=sqlPreWhere+")"+sPreWhere;

        String sqlNextWhere="";
        return findCanUseArea(sqlPreWhere,sqlNextWhere);

    }

    /**
     * Same as findCanUseArea except that the source is the putsale detail list
     * untax_0_billputsale_list.
     */
    public static String findCanUseArea_Putsale(String sqlPreWhere,String sqlNextWhere)
    {
        //数据从领票明细上拿,剔除已经使用的区域,得到可使用区间
        String sql="select b.*"+getCanUseDate_SqlList(sqlPreWhere)+
           "   from table(untax_billinterface_new.untax_BillAreaBalance(\n"+
           "  'untax_0_billputsale_list a',\n"+
           "  'vw_untax_billalreadyused_list','"+sqlPreWhere+"','"+sqlNextWhere+"')) b\n";

        return sql;
    }

    /**
     * The second list is untax_import_enddata instead of the already-used view.
     */
    public static String findCanUseArea_PutsaleImport(String sqlPreWhere,String sqlNextWhere)
    {
        //数据从领票明细上拿,剔除已导入的区域,得到可使用区间
        String sql="select b.*"+getCanUseDate_SqlList(sqlPreWhere)+
           "   from table(untax_billinterface_new.untax_BillAreaBalance(\n"+
           "  'untax_0_billputsale_list a',\n"+
           "  'untax_import_enddata','"+sqlPreWhere+"','"+sqlNextWhere+"')) b\n";

        return sql;
    }
    /**
     * Filters putsale ranges of one bill type and unit whose parent record is finished; sPreWhere
     * goes after the exists clause and can add billterm to switch the canusedate column.
     */
    public static String findCanUseArea_Putsale(String s_Billtype_id,String s_IEN_ID,String sPreWhere)
    {//找到可以使用的区间

        String sqlPreWhere=" and untax_billname_id=''"+s_Billtype_id+"'' "+
                           "and "+
                           " exists(select null from untax_0_billputsale \n"+
                           "where chr_id=a.main_id and isend=1 "+
                           "and en_id=''"+s_IEN_ID+"'')"+sPreWhere;

        String sqlNextWhere="";
        return findCanUseArea_Putsale(sqlPreWhere,sqlNextWhere);

    }

    /**
     * Same filter as findCanUseArea_Putsale; only the builder differs, taking out imported ranges.
     */
    public static String findCanUseArea_Putsale_import(String s_Billtype_id,String s_IEN_ID,String sPreWhere)
    {//找到可以使用的区间

        String sqlPreWhere=" and untax_billname_id=''"+s_Billtype_id+"'' "+
                           "and "+
                           " exists(select null from untax_0_billputsale \n"+
                           "where chr_id=a.main_id and isend=1 "+
                           "and en_id=''"+s_IEN_ID+"'')"+sPreWhere;

        String sqlNextWhere="";
        return findCanUseArea_PutsaleImport(sqlPreWhere,sqlNextWhere);

    }

}

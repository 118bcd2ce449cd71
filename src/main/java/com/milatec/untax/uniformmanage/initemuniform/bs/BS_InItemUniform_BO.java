/*
 * Reads the currently valid untax_item tree and rewrites the per-item level division settings
 * stored in untax_level_divset, then reads them back joined with their allot records.
 * saveInItemUniform unpacks the submitted item list and level list and passes them to
 * batchSetlevedivinfo. That method first deletes the existing settings of every submitted item in
 * chunks, then inserts one row per item and level entry. List2insql builds the quoted id lists the
 * deletes need, and caller text goes through sqlText before it is concatenated into SQL. The dao
 * must be injected through setDao before any method runs.
 */
package com.milatec.untax.uniformmanage.initemuniform.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.uniformmanage.initemuniform.ibs.IBS_InItemUniform;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;

public class BS_InItemUniform_BO
    implements IBS_InItemUniform
{
    /**
     * Injected through setDao; every query and statement in the class goes through it, so it must
     * be set before any call.
     */
    private GeneralDAO dao;

    public BS_InItemUniform_BO()
    {
    }

    public void setDao(GeneralDAO dao)
    {
        this.dao = dao;
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal, for example O'Hara
     * becomes O''Hara. Null stays null, and string concatenation then renders it as the text null.
     */
    private String sqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public List qryInItemdata()
        throws Exception
    {
        // The current time is embedded as a quoted literal. An item is kept if that time lies
        // within its begin and end range, or if its range begins between now and its own end time,
        // which also admits items that have not started yet.
        String now_time = DateTimeUtils.getNowStrTime();
        String sql = "select set_year,chr_id,chr_code,chr_name ,is_deleted ,level_num,is_leaf,parent_id  from untax_item where is_deleted=0 and ('" + now_time + "' between begin_time  and end_time  or begin_time between '" + now_time + "' and end_time)  order by chr_code";
        List list = null;
        try
        {
            list = dao.findBySql(sql);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return list;
    }

    public boolean saveInItemUniform(XMLData retData)
        throws Exception
    {
        // The keys itmlist and level_list are what the caller must supply; every element of both
        // lists is cast to XMLData further on.
        List itmList = (List)retData.get("itmlist");
        List levediv = (List)retData.get("level_list");
        return batchSetlevedivinfo(itmList, levediv, retData);
    }

    private boolean batchSetlevedivinfo(List itmList, List levedivinfo, XMLData retData)
        throws Exception
    {
        try
        {
            // Without level data or request data nothing is changed and the save still reports
            // success. itmList is not null-checked, so it must be present or size() throws.
            if(null == levedivinfo || null == retData)
                return true;
            // replace the level settings of every item with the submitted ones
            for(int k = 0; k < itmList.size(); k += 999)
            {
                // Deletes run in slices of at most 999 ids because List2insql returns an empty
                // quoted list for 1000 or more elements. For 2500 items k takes 0, 999 and 1998,
                // giving slices of 999, 999 and 502.
                String delSql = " delete untax_level_divset where item_id in(  " + List2insql(itmList.subList(k, Math.min(k + 999, itmList.size())), "chr_id") + ")  ";
                dao.executeBySql(delSql);
            }
            // Every item gets every level entry, so 3 items and 4 levels yield 12 inserts, each
            // with a fresh UUID key and the same is_auto and div_mode taken from the request.
            for(int i = 0; i < itmList.size(); i++)
            {
                XMLData ItemData = (XMLData)itmList.get(i);
                String sItem_id = ItemData.get("chr_id").toString();
                // A missing is_auto or div_mode key fails here on toString, after the old settings
                // have already been deleted by the statements above.
                String sIs_auto = retData.get("is_auto").toString();
                String sDiv_mode = retData.get("div_mode").toString();
                for(int j = 0; j < levedivinfo.size(); j++)
                {
                    XMLData divinfoData = (XMLData)levedivinfo.get(j);
                    String sChr_id = UUIDRandom.generate();
                    String sTd_allot_id = divinfoData.get("td_allot_id").toString();
                    String sValue = divinfoData.get("value").toString();
                    String addSql = " insert into untax_level_divset(chr_id,is_auto,div_mode, td_allot_id,value,item_id) values(  '" + sChr_id + "','" + sqlText(sIs_auto) + "','" + sqlText(sDiv_mode) + "'," + "'" + sqlText(sTd_allot_id) + "'," + " '" + sqlText(sValue) + "'," + "'" + sqlText(sItem_id) + "') ";
                    dao.executeBySql(addSql);
                }

            }

        }
        catch(Exception err)
        {
            err.printStackTrace();
            System.out.println(" batchSetlevedivinfo err: " + err.toString());
            // The original exception is rethrown unchanged after being printed, so the caller sees
            // the real cause.
            throw err;
        }
        return true;
    }

    // Builds a quoted, comma separated value list for an SQL "in" clause;
    // with a key, the value is read from each XMLData element under that key
    private String List2insql(List list, String chr_id)
    {
        // The result starts and ends with a quote. Two ids a and b give 'a','b', while a null,
        // empty or 1000-plus list gives only the two quotes ''.
        StringBuffer sb = new StringBuffer("'");
        if(null != list && list.size() > 0 && list.size() < 1000)
        {
            // A null key treats the elements as plain values. Otherwise each element is cast to
            // XMLData and read under that key.
            if(null == chr_id)
            {
                // Every value except the last is followed by the quote-comma-quote separator, and
                // the last one closes with a single quote, so no trailing comma is left.
                for(int i = 0; i < list.size() - 1; i++)
                    sb.append(sqlText(list.get(i).toString())).append("','");

                sb.append(sqlText(list.get(list.size() - 1).toString())).append("'");
            } else
            {
                for(int i = 0; i < list.size() - 1; i++)
                {
                    XMLData xml = (XMLData)list.get(i);
                    sb.append(sqlText(xml.get(chr_id).toString())).append("','");
                }

                XMLData xml = (XMLData)list.get(list.size() - 1);
                sb.append(sqlText(xml.get(chr_id).toString())).append("'");
            }
        } else
        {
            sb.append("'");
        }
        return sb.toString();
    }

    /**
     * Lists the level settings of one item together with the code and name of each linked row in
     * ele_topdown_allot, ordered by that code. The returned chr_id is the allot row's id, not the
     * setting's own key.
     */
    public List qrySetUpDownData(String sChr_id)
        throws Exception
    {
        List list = null;
        String sql = " select b.chr_id, a.is_auto, a.div_mode, a.td_allot_id, a.value, a.item_id, b.chr_code, b.chr_name  from untax_level_divset a, ele_topdown_allot b  where a.td_allot_id = b.chr_id  and item_id = '" + sqlText(sChr_id) + "' " + " order by b.chr_code ";
        try
        {
            list = dao.findBySql(sql);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return list;
    }
}

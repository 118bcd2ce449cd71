/*
 * Splits collected non-tax money into tiered shares, records them as untax_plandivide headers with
 * untax_plandivide_detail rows, and returns the rows booked to GlobalPara.EidUserCode for posting
 * to the general ledger. checkEarne reads one line per item from a collection, an adjustment or a
 * refund. It locates the old and new running totals in the unit item's allot brackets with
 * getMinMax, then writes one header per item and one detail row per bracket row through
 * InsertDivide and insertDivideDetail. Instance fields carry the state between these steps: the
 * loop fills bracket, item and money fields that the insert methods and getSumDetailMoney read.
 * Mode flags, set through setters or by disposalCircle and unDisposalCircle, steer signs, filters
 * and which output query runs, so the mode must be set before checkEarne is called.
 */
package com.milatec.untax.bankdataadmin.bs;

import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankdataadmin.ibs.IBS_CheckDivide;
import com.milatec.untax.util.DataToGlInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.Util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class BS_CheckDivide_BO  implements IBS_CheckDivide {

    /**
     * Runs every SQL statement built in this class, so setDao must be called before any query or
     * update method.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Only handed on to the DataToGlInterface objects created in disposalCircle and
     * unDisposalCircle.
     */
    private IVoucherService voucher;

    public void setVoucher(IVoucherService voucher) {
        this.voucher = voucher;
    }
    /**
     * uplimit, lowlimit and scale hold the bracket row being processed in checkEarne, and
     * insertDivideDetail writes them unchanged into the detail row.
     */
    private double uplimit; // 上限
    private double lowlimit; // 下限
    private double scale; // 比例
    /**
     * curlow and curhig clip the money range being split to the current bracket: curlow =
     * max(lower total, lowlimit) and curhig = min(upper total, uplimit).
     */
    private double curlow; // 当前low
    private double curhig; // 当前hig
    /**
     * Holds the last computed share; the second row of a pair reads it back to take the remainder,
     * and insertDivideDetail writes it.
     */
    private double allotmoney; // 分成金额
    /**
     * Copied from the joined untax_unit_item row; mk_id, bs_id and in_bs_id are only overwritten
     * when the column is non-null, so otherwise they keep the value from an earlier row or call.
     */
    private String mk_id; // 横向
    private String en_id; // 纵向经席
    private String ien_id; // 纵向业务
    private String item_id; // 纵向项目
    private String bs_id; // 级次
    private String in_bs_id; // 归属级次
    /**
     * Written as collect_id of each header and used as the key of the output queries; for a
     * decreasing adjustment it holds MinusChr_ID instead of chr_id.
     */
    private String sCollect_ID; // 总收缴单ID
    /**
     * The smallest detail chr_id of the current item group, stored as collectinfo_id of the
     * header.
     */
    private String sCollectDetail_ID; // 收缴明细ID
  
    /**
     * Set from wl_allot_code of the bracket row; the output queries keep only detail rows whose
     * td_allot_id equals GlobalPara.EidUserCode.
     */
    private String td_allot_id; // 收款方
    private String remark; // 清类型
    /**
     * Cleared for each item line and set after the first header insert, so all detail rows of one
     * item share one header.
     */
    private boolean flag = false;
    /**
     * Id of the most recent header; insertDivideDetail uses it as main_id, so InsertDivide has to
     * run before the first detail of an item.
     */
    private String chr_id;
    private String info_chr_id;
    /**
     * Amount of the current item line as text, negated for refunds; InsertDivide also stores it as
     * summoney.
     */
    private String sCurMoney; // 当前收缴金额
    private String unititem_id; // 单位项目ID
    /**
     * Mirrors sFlag (0, 1 or 2) and is stored as divideflag in the header.
     */
    private int divideflag; // 来源标志
    /**
     * Flips on every bracket row that checkEarne computes: while false the row gets (curhig -
     * curlow) * scale, while true it gets the rest of that range after the previous row's share.
     * Only the start of checkEarne resets it, so the parity carries over from one bracket and item
     * to the next.
     */
    private boolean blCount = false; // 完全切分标志
    private String Bill_No; // 凭证号
    /**
     * row_num of the bracket being processed; insertDivideDetail receives it plus one as the no
     * column.
     */
    private int iNo;

    /**
     * Inlined through sqlNumber as the numeric state column of every output query.
     */
    public String state; // 状态
    private String isEnd; // 结束

    /**
     * "0" collection, "1" adjustment, "2" refund; checkEarne parses it as an int, and
     * getOrganizeData reads it again later.
     */
    private String sFlag; //  收缴、调整、退付标志
    /**
     * Any value other than "+" takes the decrease branch in checkEarne.
     */
    private String sType; // 正负标志
    /**
     * When "1", getEarningadjustDetail, getOutData and getOrganizeData negate their sums;
     * getEarningadjustDetail resets it to "0" when sEarnMod is "1".
     */
    private String sMinus="0"; // 冲负金额标志
    /**
     * When "1", getOrganizeData drops item groups whose shares sum to zero.
     */
    private String sDelZero="0"; // 去掉为零汇总标志
    /**
     * Decided per refund line in checkEarne: "1" means the negated amount exceeds 0.0001 and the
     * line is split like a new collection with positive shares; "0" means the line is reversed
     * with negative shares.
     */
    private String sUnearing = "0"; // 所退金额是否为已计提投资款
    /**
     * Chooses between the two queries in getUnEarningAdjustDetail.
     */
    private String sUnearFlag="0"; // 查询未计提明细表
    /**
     * For refunds, "1" makes checkEarne return getUnEarAddOutData; otherwise it returns
     * getOrganizeData, which then also keeps only headers that match untax_unearningmanage_detail.
     */
    private String sUnearMod = "0";
    /**
     * sEarnMod and sEarnModFlag choose the adjustment output query; sEarnMod "1" also clears
     * sMinus and limits getOrganizeData to negative rows not yet flagged as negative.
     */
    private String sEarnMod = "0";
    private String sEarnModFlag = "0";
    /**
     * "1" switches a collection to reversal: getCollection negates amounts, shares come out
     * negative, every share is inserted and the checked status is left untouched.
     */
    private String sCheckDiv = "0"; // 反核收标志
    /**
     * Any value other than "0" makes checkEarne return null instead of running an output query.
     */
    private String sIsCase = "0"; // 调整、退付标志    0:未调整  1:已调整
    /**
     * "1" makes getOutData keep only detail rows with cmt_flag 0.
     */
    private String sCheckMod = "0"; // 单个核收、批量核收标志
    public String str_Year;

    /**
     * Returns str_Year when it has been set and the session user's year otherwise; InsertDivide
     * writes the result as set_year.
     */
    public String setStr_Year() {
        return str_Year == null ? SessionUtil.getUserInfoContext().getSetYear() : str_Year;
    }

    public void setStr_Year(String str_Year){
        this.str_Year = str_Year;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setIsEnd(String isend) {
        this.isEnd = isend;
    }

    public void setMinus(String minus) {
      this.sMinus = minus;
    }

    public void setDelZero(String delzero) {
        this.sDelZero = delzero;
    }

    public void setUnearFlag(String unearflag) {
        this.sUnearFlag = unearflag;
    }

    public void setUnearMod(String unearmod) {
      this.sUnearMod = unearmod;
    }

    public void setEarnMod(String earnmod){
        this.sEarnMod = earnmod;
    }

    public void setEarnModFlag(String  earnmodflag){
        this.sEarnModFlag = earnmodflag;
    }

    public void setIsCase(String iscase) {
      this.sIsCase = iscase;
    }

    public void setCheckDiv(String checkdiv) {
        this.sCheckDiv = checkdiv;
    }

    public void setCheckMod(String checkmod) {
      this.sCheckMod = checkmod;
    }
    public void setRemark(String remark){
      this.remark = remark;
    }

    /**
     * 功能：核收计算
     *    1、先判断是否分成
     * @param retData
     * @return
     * @throws Exception
     */
    public List checkEarne(XMLData retData) throws Exception {
        // Expects retData to carry chr_id, bill_no, flag, type, state and isend. It also needs
        // consign_en_id for collections, en_id for adjustments, ien_id for refunds and MinusChr_ID
        // for decreasing adjustments. Resetting blCount and sUnearing here makes each call start
        // with a scaled share and in reversal mode.
        blCount = false;
        sUnearing = "0";
        String sEnId = (String) retData.get("en_id"); // 纵向经席ID
        String sChr_Id = (String) retData.get("chr_id"); // 总收缴单ID
        String sModuleID = (String) retData.get("ModuleID");
        Bill_No = (String) retData.get("bill_no");
        sFlag = (String)retData.get("flag"); // 收缴、调整、退付两种状态标志
        sType = (String)retData.get("type"); // 正负标志
        state = (String) retData.get("state"); // 状态
        isEnd = (String) retData.get("isend"); // 结束
        List listout = null;
        // 0 为收缴; 1 为收缴调整; 为2退付
        switch (Integer.parseInt(sFlag)) {
            case 0:
                divideflag = 0;
                break;
            case 1:
                divideflag = 1;
                break;
            // 增加退付调整标志
            case 2:
                divideflag = 2;
                break;
        }
        String sql = null;

        // 更新核收状态
        if(sFlag.equals("0") && sCheckDiv.equals("0"))
        {
              // Only a normal check of a collection marks untax_collection as checked with today's
              // date; reversals, adjustments and refunds leave that row to the caller, and
              // unCheckEarne clears it.
              String sIsEnd = "0";
              sql = " update untax_collection set checkearnedate='" + DateTimeUtils.getNowStrDate() + "'," +
                     " checkearne='1',isEnd='" + sIsEnd + "' " +
                     " where chr_id='" + sqlText(sChr_Id) + "' ";
              dao.executeBySql(sql);
        }



        List temList = null; // 循环内使用
        String sIen_id = "";// 业务模块ID
        // The unit used to look up earlier shares comes from a different key per mode: ien_id for
        // refunds, en_id for adjustments and consign_en_id for collections.
        if (sFlag.equals("2")) {
           sIen_id = retData.get("ien_id").toString();
        } else if (sFlag.equals("1")) {
           sIen_id = retData.get("en_id").toString();
        } else {
            sIen_id = retData.get("consign_en_id").toString();
        }
        sCollect_ID = retData.get("chr_id").toString(); // 总收缴单ID
        // Each source query groups detail rows by item, so temList holds one line per item, with
        // chargemoney already negated where the mode calls for it.
        if (sFlag.equals("0")) {
            // 收缴
            temList = getCollection(retData.get("chr_id").toString()); // 收缴明细
        } else if (sFlag.equals("1")) {
            // 收缴调整
            if(sType.equals("+")) // 增加
                temList = getEarningadjustDetail(retData.get("chr_id").
                        toString()); // 收缴明细
            else // 减少
            {
                // The decrease is booked against the MinusChr_ID document, so headers and the
                // output query both use that id.
                sCollect_ID = retData.get("MinusChr_ID").toString();
                temList = getEarningadjustDetail(retData.get("MinusChr_ID").
                        toString()); // 收缴明细
            }
        } else if (sFlag.equals("2")) {
            // 退付调整
                temList = getUnEarningAdjustDetail(retData.get("chr_id").
                                                   toString());
        }
        for (int i = 0; i < temList.size(); i++) {
            sCollectDetail_ID = ((XMLData) temList.get(i)).get("chr_id").toString(); // 收缴明细ID
            String sItem_id = ((XMLData) temList.get(i)).get("incitemid").
                toString(); // 项目ID

            unititem_id = ((XMLData) temList.get(i)).get("unititem_id").
                    toString(); // 单位项目ID

            // Items without any bracket rows get no header and no shares.
            if (ifenlistlayer(unititem_id).equals("0")) // 判断此项目是否设置好分成层次，如果没有，则不分配
                continue;

            sCurMoney = ((XMLData) temList.get(i)).get("chargemoney").
                    toString(); // 当前金额
            // 退付是负数,实退是红字
            if (sFlag.equals("2"))
            {
                // Refund amounts are flipped here. With sUnearFlag "1", getUnEarningAdjustDetail
                // returns -sum(money), for example -200, which becomes 200 and selects the
                // positive split; with sUnearFlag "0" the query returns a positive total, which
                // becomes negative and selects the reversal.
                sCurMoney = String.valueOf(Double.parseDouble(sCurMoney) * -1.00);

                // sCurMoney > 0 表示实退，等同于收缴  --- 试用于收款
                if(Double.parseDouble(sCurMoney) > 0.0001)
                {
                    sUnearing = "1";
                }
                else
                {
                    sUnearing = "0";
                }
            }

            // 获取当前收缴单、缴款书、计提明细ID；销账后剩余金额－当前收缴金额＝上次分配金额
            String sSumMoney = "";
            // sSumMoney is the lower end of the money range being split, measured on the running
            // total that getSumDetailMoney returns. For additions it is that total; for reversals,
            // decreases and refund reversals, where sCurMoney is negative, it is total plus
            // amount, floored at 0. For example, a recorded 1500 reversed by -500 gives 1000.
            if (sFlag.equals("0")) {
                if(sCheckDiv.equals("0")) // 核收
                    sSumMoney = getSumDetailMoney(sIen_id, sItem_id);
                else
                {
                     // The floor keeps a reversal larger than the recorded total from producing a
                     // negative lower end, which getMinMax could not place in any bracket.
                     sSumMoney = String.valueOf(Double.parseDouble(getSumDetailMoney(sIen_id, sItem_id)) + Double.parseDouble(sCurMoney));
                     if (Double.parseDouble(sSumMoney) <= 0.0001)
                         sSumMoney = String.valueOf(0);
                }

            } else if (sFlag.equals("1")) {
                if(sType.equals("+")) // 增加
                    sSumMoney = getSumDetailMoney(sIen_id, sItem_id);
                else
                {
                    sSumMoney = String.valueOf(Double.parseDouble(getSumDetailMoney(sIen_id, sItem_id)) + Double.parseDouble(sCurMoney));
                    if (Double.parseDouble(sSumMoney) <= 0.0001)
                        sSumMoney = String.valueOf(0);
                }
            } else if (sFlag.equals("2")) {
                // 退付如果是已投款则做减法 否则当冲负处理
                if (sUnearing.equals("0"))
                {
                    sSumMoney = String.valueOf(Double.parseDouble(getSumDetailMoney(sIen_id, sItem_id))+Double.parseDouble(sCurMoney));
                    if (Double.parseDouble(sSumMoney) <= 0.0001)
                        sSumMoney= String.valueOf(0);
                }
                else sSumMoney = getSumDetailMoney(sIen_id, sItem_id); // 是退付实退则不做减法 改为冲负处理
            }
            // 上次分配金额＋当前收缴金额＝(顺排)下一个分配金额
            String sTempSumMoney = "";
            // sTempSumMoney is the upper end, used only to find the last bracket. Additions use
            // lower end plus amount (800 + 500 = 1300); negative modes use the recorded total
            // itself (1500 in the reversal example).
            if (sFlag.equals("0")) {
                if(sCheckDiv.equals("0")) // 核收
                    sTempSumMoney = String.valueOf(Double.parseDouble(sSumMoney)+
                                                   Double.parseDouble(sCurMoney));
                else // 反核收
                   sTempSumMoney = getSumDetailMoney(sIen_id, sItem_id);
            } else if (sFlag.equals("1")) {
                if(sType.equals("+")) // 增加
                    sTempSumMoney = String.valueOf(Double.parseDouble(sSumMoney)+
                            Double.parseDouble(sCurMoney));
                else
                   sTempSumMoney = getSumDetailMoney(sIen_id, sItem_id);
            } else if (sFlag.equals("2")) {
                // 退付如果是已投款则做加法 否则当冲负处理
                if (sUnearing.equals("0")) {
                    sTempSumMoney = getSumDetailMoney(sIen_id, sItem_id);
                } else {
                    sTempSumMoney = String.valueOf(Double.parseDouble(
                                                       sSumMoney) +
                                                   Double.parseDouble(
                                                       sCurMoney));
                }
            }
            // getMinMax uses half-open brackets [lowlimit, uplimit), so a total lying exactly on a
            // limit belongs to the higher bracket.
            String low = getMinMax(unititem_id, sSumMoney); // low为sSumMoney所在的分成层次
            String hig = getMinMax(unititem_id, sTempSumMoney); // hig为sTempSumMoney所在的分成层次
            // With session parameter untax_allot_suzhou set to "1", only the bracket of the lower
            // end is used, its uplimit is read as 9999999999, and getSumDetailMoney totals by the
            // unit item's mk_id instead of by item.
            String s_Allot_type = Util.UIValueToDBValue(SessionUtil.getParaMap().get("untax_allot_suzhou"), "0");
            if (s_Allot_type.equals("1") ) {
                hig = low;
            }
            // A null hig means the upper end is at or beyond the top bracket's uplimit, since
            // getMinMax excludes a value equal to uplimit.
            if (hig == null)
                throw new Exception("该单位项目收缴金额已超出设置的最大金额！");
            flag = false;
            // Walks every bracket the range crosses. With rows 1 = [0,1000) at scale 0.5 and 2 =
            // [1000,5000) at scale 0.2, a total of 800 plus 500 gives row 1 a range of 800–1000
            // (shares 100 and 100) and row 2 a range of 1000–1300 (shares 60 and 240).
            for (int j = Integer.parseInt(low);
                                           j <= Integer.parseInt(hig); j++) {
                iNo = j;
                String sSql=null;
                if (s_Allot_type.equals("1")) {
                    // Each bracket may hold several rows, one per recipient with its own
                    // wl_allot_code and scale_value; the join supplies the unit item's dimension
                    // ids.
                    sSql =
                 " select a.lowlimit,9999999999 uplimit,b.mk_id,b.ien_id,b.item_id,\n" +
                 "b.bs_id,b.in_bs_id,a.wl_allot_code,a.scale_value \n" +
                 " from untax_unititem_whole_allot a,untax_unit_item b \n" +
                 " where a.main_id=b.chr_id and a.main_id='" + sqlText(unititem_id) +"' and a.row_num='" +
                 j + "' ";
                }
                else {
                  sSql =
               " select a.lowlimit,a.uplimit,b.mk_id,b.ien_id,b.item_id,\n" +
                   "b.bs_id,b.in_bs_id,a.wl_allot_code,a.scale_value \n" +
                   " from untax_unititem_whole_allot a,untax_unit_item b \n" +
                   " where a.main_id=b.chr_id and a.main_id='" + sqlText(unititem_id) +
                   "' and a.row_num='" +
                   j + "' ";
                }
                List list = dao.findBySql(sSql);
                for (int k = 0; k < list.size(); k++) {
                    XMLData lData = (XMLData) list.get(k);
                    lowlimit = Double.parseDouble(lData.get("lowlimit").
                            toString());
                    uplimit = Double.parseDouble(lData.get("uplimit").toString());

                    if (lData.get("mk_id") != null)
                        mk_id = lData.get("mk_id").toString();
                    ien_id = lData.get("ien_id").toString();
                    // getEn_id reads the ien_id field, so it must be assigned on the line above
                    // before this call.
                    en_id = getEn_id();
                    item_id = lData.get("item_id").toString();
                    if (lData.get("bs_id") != null)
                        bs_id = lData.get("bs_id").toString();
                    if (lData.get("in_bs_id") != null)
                        in_bs_id = lData.get("in_bs_id").toString();
                    td_allot_id = lData.get("wl_allot_code").toString();
                    scale = Double.parseDouble(lData.get("scale_value").
                            toString());

                    // Clips the lower end to the bracket: in the example, row 2 has lowlimit 1000
                    // above the lower end 800, so it starts at 1000.
                    if (Double.parseDouble(sSumMoney) < lowlimit)
                    {
                        curlow = lowlimit;
                    }
                    else
                        curlow = Double.parseDouble(sSumMoney);
                    // dbBigMoney is the upper end in money. In negative modes sSumMoney -
                    // sCurMoney adds the absolute amount back, for example 1000 - (-500) = 1500,
                    // so it equals the recorded total unless the floor applied.
                    double dbBigMoney = 0.0;
                    if (sFlag.equals("0")){
                        if(sCheckDiv.equals("0")) // 核收
                            dbBigMoney = Double.parseDouble(sSumMoney) + Double.parseDouble(sCurMoney);
                        else
                            dbBigMoney = Double.parseDouble(sSumMoney) - Double.parseDouble(sCurMoney);
                    }
                    else if (sFlag.equals("1")){
                         if(sType.equals("+"))// 增加
                             dbBigMoney = Double.parseDouble(sSumMoney) + Double.parseDouble(sCurMoney);
                         else
                             dbBigMoney = Double.parseDouble(sSumMoney) - Double.parseDouble(sCurMoney);
                    }
                    else if (sFlag.equals("2")){
                        // 退付是已投款 则大数为sSumMoney-sCurMoney 否则为sSumMoney+sCurMoney
                        if  (sUnearing.equals("0"))
                            dbBigMoney = Double.parseDouble(sSumMoney) - Double.parseDouble(sCurMoney);
                        else
                            dbBigMoney = Double.parseDouble(sSumMoney) + Double.parseDouble(sCurMoney);
                    }

                    // Clips the upper end to the bracket, so row 1 in the example stops at 1000
                    // even though the total reaches 1300.
                    if (dbBigMoney > uplimit)
                    {
                        curhig = uplimit;
                    }
                    else
                        curhig = dbBigMoney;
                    if (sFlag.equals("0")) // 收缴
                    {
                        if(sCheckDiv.equals("0")) // 核收
                        {
                            if (!blCount) {
                            // First row: range times scale, rounded to 2 decimals by
                            // MathTool.convert, with commas removed from its text before parsing.
                            // Second row: the rest of the range. For the range 1000–1500 at scale
                            // 0.3 this gives 150, then 500 - 150 = 350, so the pair adds up to the
                            // range.
                            allotmoney = Double.parseDouble(MathTool.convert((curhig - curlow) * scale, 2, true).replaceAll(",",""));
                            blCount = true;
                        } else {
                             allotmoney = Double.parseDouble(MathTool.convert(curhig - curlow - allotmoney, 2,true).replaceAll(",",""));
                             blCount = false;
                        }
                        }
                        else // 反核收
                        {
                        if (!blCount) {
                        // Reversal mirrors the check with negative shares. The second formula adds
                        // the already negative first share: -(500 * 0.3) = -150, then -(500 +
                        // (-150)) = -350.
                        allotmoney = Double.parseDouble(MathTool.convert((curhig - curlow) * scale * -1.0, 2,true).replaceAll(",",""));
                        blCount = true;
                        } else {
                        allotmoney = Double.parseDouble(MathTool.convert((curhig - curlow + allotmoney) * -1.0, 2,true).replaceAll(",",""));
                        blCount = false;
                        }
                        }

                    } else if(sFlag.equals("1")) // 收缴调整
                     {
                       // An increasing adjustment uses the same positive share/remainder pair as a
                       // normal check.
                       if(sType.equals("+")) // 增加
                       {
                            if (!blCount) {
                           allotmoney = Double.parseDouble(MathTool.convert((curhig - curlow) * scale, 2,true).replaceAll(",",""));
                           blCount = true;
                           } else {
                           allotmoney = Double.parseDouble(MathTool.convert(curhig - curlow - allotmoney, 2,true).replaceAll(",",""));
                           blCount = false;
                           }
                       }
                       else // 减少
                       {
                        // A decrease produces negative shares in the same way as a reversal.
                        if (!blCount) {
                        allotmoney = Double.parseDouble(MathTool.convert((curhig - curlow) * scale * -1.0, 2,true).replaceAll(",",""));
                        blCount = true;
                        } else {
                        allotmoney = Double.parseDouble(MathTool.convert((curhig - curlow + allotmoney) * -1.0, 2,true).replaceAll(",",""));
                        blCount = false;
                        }
                       }
                    } else if (sFlag.equals("2")) { // 退付调整
                        // A refund reversal ("0") produces negative shares; a positive refund
                        // ("1") is split like a new collection.
                        if (sUnearing.equals("0")) {
                            if (!blCount) {
                                allotmoney = Double.parseDouble(MathTool.
                                        convert(
                                                (curhig - curlow) * scale *
                                                -1.0, 2, true).replaceAll(",", ""));
                                blCount = true;
                            } else {
                                allotmoney = Double.parseDouble(MathTool.
                                        convert(
                                                (curhig - curlow + allotmoney) *
                                                -1.0, 2, true).replaceAll(",", ""));
                                blCount = false;
                            }
                        } else {
                            if (!blCount) {
                                allotmoney = Double.parseDouble(MathTool.
                                        convert(
                                                (curhig - curlow) * scale, 2,
                                                true).replaceAll(",", ""));
                                blCount = true;
                            } else {
                                allotmoney = Double.parseDouble(MathTool.
                                        convert(
                                                curhig - curlow - allotmoney, 2,
                                                true).replaceAll(",", ""));
                                blCount = false;
                            }
                        }
                    }

                    // The thresholds of 0.00001 drop zero and rounding-noise shares, and in
                    // positive modes they also drop any negative share. A normal check skips such
                    // rows, while a reversal inserts every row. The header is created only when
                    // the first row of the item is kept.
                    if (sFlag.equals("0")) {
                        if(!(sCheckDiv.equals("0") && allotmoney < 0.00001))
                        {
                            // 由于浮点型计算结果的误差，当金额小于0.00001时，直接过滤掉
                            if (!flag) {
                                InsertDivide(sFlag); // 插入分成表，即总的收缴单
                                flag = true;
                            }
                            // The detail no column is the bracket row_num plus one.
                            insertDivideDetail(iNo + 1); // 插入分成明细表
                        }
                    }else if (sFlag.equals("1")) {
                        // sUnearing is assigned only on the sFlag "2" path, so here it still holds
                        // the "0" set at the start of checkEarne.
                        if(sType.equals("+") || sUnearing.equals("1"))
                        {
                            // 由于浮点型计算结果的误差，当金额小于0.00001时，直接过滤掉
                           if (allotmoney < 0.00001) {
                               continue;
                           }
                        }
                        // Decreases reach this point for every row, so zero shares also get a
                        // detail row.
                        if (!flag) {
                            InsertDivide(sFlag); // 插入分成表，即总的收缴单
                            flag = true;
                        }
                        insertDivideDetail(iNo + 1); // 插入分成明细表
                    } else if (sFlag.equals("2")) {
                        // 退付调整
                        if (sUnearing.equals("0")) {
                            // 由于浮点型计算结果的误差，当金额小于0.00001时，直接过滤掉
                            if (sType.equals("+") && allotmoney < 0.00001) {
                                continue;
                            }
                            // With sUnearing "0", a row is skipped only when type is "+" and the
                            // share is below 0.00001; otherwise even a zero share is written.
                            if (!flag) {
                                InsertDivide(sFlag); // 插入分成表，即总的收缴单
                                flag = true;
                            }
                            insertDivideDetail(iNo + 1); // 插入分成明细表
                        } else {
                            // 由于浮点型计算结果的误差，当金额小于0.00001时，直接过滤掉
                            if (allotmoney < 0.00001 ) {
                                continue;
                            }
                            if (!flag) {
                                InsertDivide(sFlag); // 插入分成表，即总的收缴单
                                flag = true;
                            }
                            insertDivideDetail(iNo + 1); // 插入分成明细表
                        }
                    }
                }
            }
        }
        // 分成结果汇总,获取分成表、分成明细表数据
        if (sFlag.equals("0")){
            // 收缴时
            if(sIsCase.equals("0")){
                // 未调整过
                listout = getCheckOutData(sCollect_ID);
            }
        }
        else if (sFlag.equals("1") ){
            // 收缴调整
            if(sIsCase.equals("0")){
               // For adjustments: sEarnModFlag "1" with sEarnMod "0" returns the positive rows not
               // yet committed; with any other sEarnMod it returns negative rows not yet flagged
               // as negative; otherwise it returns all rows with cmt_flag 0.
               if(sEarnModFlag.equals("1")){
                    if(sEarnMod.equals("0")) // 第一次调整
                            listout = getEarnInsertData(sCollect_ID);
                    else
                            listout = getEarModOutData(sCollect_ID);
               }else{
                    listout = getEarAddOutData(sCollect_ID);
               }
            }
        }
        else
        {
            // 退付时
            if(sIsCase.equals("0")){
                // For refunds: sUnearMod "1" returns the individual rows tied to
                // untax_unearningmanage_detail; otherwise it returns per-item totals from
                // getOrganizeData.
                if(sUnearMod.equals("1"))
                   listout = getUnEarAddOutData(sCollect_ID);
                else
                   listout = getOrganizeData(sCollect_ID);
            }
        }

        // Null whenever sIsCase is not "0", as in the reversal pass of unDisposalCircle, and for a
        // collection or refund whose branch ran no query.
        return listout;
    }

    private void setGatherBillNoState(String Collect_ID,String State,int iType) throws Exception {
    }

    /**
     *  获取收缴单中各项目的金额  分成时用
     * @param chr_id
     * @return
     * @throws Exception
     */
    public List getCollection(String chr_id) throws Exception {
      // Groups untax_collectiondetail of one collection by incitemid. chr_id, main_id and
      // unititem_id are the smallest value in each group, so an item spread over several detail
      // rows yields one line. The sum is negated when sCheckDiv is not "0", which is what turns
      // checkEarne's arithmetic into a reversal.
      try {
        String sSql = "";
        String sMoney = "";
        if(sCheckDiv.equals("0")) // 核收
           sMoney = " sum(a.chargemoney) ";
        else
            sMoney = " sum(a.chargemoney) * -1 ";

        sSql = " select min(a.chr_id) chr_id,min(a.main_id) main_id,min(a.unititem_id) unititem_id,  incitemid," + sMoney + " chargemoney " +
               " from untax_collectiondetail a  " +
               " where a.main_id='" + sqlText(chr_id) +
               "'"  +
               " group by a.incitemid ";


        return dao.findBySql(sSql);
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }

    /**
     *  获取收缴调整单中各项目的金额  分成时用
     * @param chr_id
     * @return
     * @throws Exception
     */
    public List getEarningadjustDetail(String chr_id) throws Exception {
      // Same per-item grouping over untax_earningadjustdetail, negated when sMinus is "1".
      try {
        String sSql="";
        if(sMinus.equals("1"))  // 需要冲负
            sSql = " select min(a.chr_id) chr_id,min(a.main_id) main_id,min(a.unititem_id) unititem_id,  incitemid,sum(a.chargemoney*-1) chargemoney " +
               " from untax_earningadjustdetail a  " +
               " where a.main_id='" + sqlText(chr_id) +
               "'"  +
               " group by a.incitemid ";
        else  // 不需要冲负
          sSql = " select min(a.chr_id) chr_id,min(a.main_id) main_id,min(a.unititem_id) unititem_id,  incitemid,sum(a.chargemoney) chargemoney " +
             " from untax_earningadjustdetail a  " +
             " where a.main_id='" + sqlText(chr_id) +
             "'"  +
             " group by a.incitemid ";
        // 调整核收时复位冲负标志
        if(sEarnMod.equals("1"))
            sMinus = "0";

        // sMinus is cleared after the query text above has already used it, so getOutData and
        // getOrganizeData called later in the same sequence sum without negation.
        return dao.findBySql(sSql);
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }



    /**
     * 功能:获取当前收缴金额的层次
     *
     * @param sUnitItem_Id
     *            单位项目id
     * @param Money
     *            金额
     * @return String
     * @exception Exception
     */
    public String getMinMax(String sUnitItem_Id, String Money) throws
            Exception {
        // Finds the bracket row whose range holds Money, with lowlimit <= Money < uplimit. Money
        // is compared as quoted text, so the database converts it to a number. With rows [0,1000)
        // and [1000,5000), 999.99 gives row 1, 1000 gives row 2 and 5000 gives null; with no match
        // the result is null.
        String order_num = null;
        List rs = null;
        try {
            String sSql =
                    " select row_num from untax_unititem_whole_allot a " +
                    " where a.main_id='" +
                    sqlText(sUnitItem_Id) + "' and '" + sqlText(Money) +
                    "' between a.lowlimit and a.uplimit" +
                    " and a.uplimit <> '" + sqlText(Money) +
                    "' ";

            rs = dao.findBySql(sSql);
            if (rs != null)
            {
                if (rs.size() > 0)
                      order_num = ((HashMap)rs.get(0)).get("row_num").toString();
            }
            return order_num;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 功能:判断项目是否设置了分成层次
     *
     * @param sUnitItem_Id
     *            单位项目id
     * @return String
     * @exception Exception
     */
    public String ifenlistlayer(String sUnitItem_Id) throws Exception {
        // Returns "1" when the unit item has at least one bracket row and "0" otherwise. The local
        // sFlag shadows the field, so the field's mode is not touched.
        String sFlag = null;
        List rs = null;
        try {
            String sSql =
                    " select * from untax_unititem_whole_allot a " +
                    " where a.main_id='" + sqlText(sUnitItem_Id) + "' ";

            rs = dao.findBySql(sSql);
            if (rs != null && rs.size() > 0)
                sFlag = "1";
            else
                sFlag = "0";
            return sFlag;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
         * 功能:获取当前上缴款金额等于缴款书上金额数
         *
         * @param ien_id
         *            业务id
         * @return String
         * @exception Exception
         */
        public String getSumDetailMoney(String ien_id, String item_id) throws
                Exception {
            // Sums allotmoney of every detail row, for all recipients, under headers for this unit
            // and item. The rows of one bracket range add up to that range, so this sum serves as
            // the running total that checkEarne starts from. nvl makes the aggregate 0.00 when
            // nothing matches. In allot type "1" it filters by the mk_id of the unititem_id field,
            // which checkEarne sets before calling.
            String sSql = "";
            String sumMoney = null;

            List rs = null;
            try {
              String s_Allot_Type =  Util.UIValueToDBValue(SessionUtil.getParaMap().get("untax_allot_suzhou"), "0");
              if (s_Allot_Type.equals("1")) {
                  sSql = " select nvl(sum(b.allotmoney),0.00) summoney from untax_plandivide a,untax_plandivide_detail b " +
                          " where a.chr_id=b.main_id and a.ien_id='" + sqlText(ien_id) +
                          "' ";
                  sSql = sSql + " and a.mid=(select mk_id from untax_unit_item where chr_id='"+sqlText(unititem_id)+"') ";
                }  else {
                      sSql = " select nvl(sum(b.allotmoney),0.00) summoney from untax_plandivide a,untax_plandivide_detail b " +
                           " where a.chr_id=b.main_id and a.ien_id='" + sqlText(ien_id) +
                           "' and a.item_id='" + sqlText(item_id) + "' ";

               }
            rs = dao.findBySql(sSql);
            if (rs != null && rs.size() > 0) {
                sumMoney = ( (HashMap) rs.get(0)).get("summoney").toString();
            } else {
                sumMoney = "0.00";
            }
            return sumMoney;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sSql);
            throw e;
        }
    }

    /**
     * Returns the limits, recipient codes and scales of every bracket row for unit items that
     * match the given unit and item.
     */
    public List getdividescale(String ien_id, String iid) throws Exception {
            String str_Sql = "";
            try {
                str_Sql =
                        " select UPLIMIT,LOWLIMIT,WL_ALLOT_CODE,SCALE_VALUE from untax_unititem_whole_allot a " +
                        " where exists(select 1 from untax_unit_item b " +
                        " where a.main_id=b.chr_id and b.ien_id='" + sqlText(ien_id) +
                        "' and b.item_id='" + sqlText(iid) +
                        "') ";

                return dao.findBySql(str_Sql);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("sSql : " + str_Sql);
                throw e;
            }
        }

        /**
         * 功能:插入untax_plandivide表数据记录
         *
         * @exception Exception
         */
        public void InsertDivide(String sFlag) throws Exception {
           // Writes one header from the current fields, with sCurMoney as summoney, today's date
           // as checkdate, setStr_Year() as set_year and an empty rcid. The fresh id goes into the
           // chr_id field, where the following insertDivideDetail calls pick it up as main_id.
           chr_id = UUIDRandom.generate();
           String rcid = "";
           String isend = "";

           String sSql = "";
           String user_year = "";

           try {
              sSql = " insert into untax_plandivide( " +
                             " chr_id,collect_id,collectinfo_id, mid,en_id,ien_id,item_id,bs_id,in_bs_id," +
                             " isend,rcid,summoney,divideflag,bill_no,set_year,checkdate,remark) " +
                             " values('" + chr_id + "','" + sqlText(sCollect_ID) + "','" + sqlText(sCollectDetail_ID) + "'," +
                             " '" + sqlText(mk_id) + "','" + sqlText(en_id) + "','" + sqlText(ien_id) + "','" + sqlText(item_id) +
                             "','" + sqlText(bs_id) + "','" + sqlText(in_bs_id) + "'," +
                             " '" + sqlText(isEnd) + "','" + rcid + "','" + sqlText(sCurMoney) +
                             "','" + divideflag + "'," +
                             " '" + sqlText(Bill_No) +
                             "','" + sqlText(setStr_Year()) + "','" + DateTimeUtils.getNowStrDate() + "'," + " '" + sqlText(remark) + "') ";

             dao.executeBySql(sSql);
          } catch (Exception e) {
             e.printStackTrace();
             System.out.println("sSql : " + sSql);
             throw e;
          }
       }

        /**
         * 功能:插入untax_plandivide_detail表数据记录
         *
         * @exception Exception
         */
        public void insertDivideDetail(int NO) throws Exception {
            // Writes one share row under the current header. The double fields scale, allotmoney,
            // uplimit and lowlimit are inserted as Java's default double text, such as 0.3 and
            // 150.0, inside quotes.
            String sSql = null;
            info_chr_id = UUIDRandom.generate();
            try {
              sSql = " insert into untax_plandivide_detail( " +
                             " chr_id,main_id,td_allot_id,allotpercent," +
                             " allotmoney,uplimit,lowlimit,unititem_id,no) " +
                             " values('" + info_chr_id + "','" + chr_id + "',"+
                             " '" + sqlText(td_allot_id) + "','" + scale + "'," +
                             " '" + allotmoney + "','" + uplimit + "',"+
                             " '" + lowlimit + "','" + sqlText(unititem_id) + "','" + NO +"') ";

              dao.executeBySql(sSql);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("sSql : " + sSql);
                throw e;
            }
        }

        /**
         * 功能:根据业务单位ID(ien_id),获得相对应的预算单位ID(en_id)
         *
         * @return String
         * @exception Exception
         */
        public String getEn_id() throws Exception {
            // Looks up the budget unit of the ien_id field, not of a parameter, so callers must
            // set ien_id first; it returns "" when no enterprise row matches.
            String sSql = "";
            String en_id = "";
            List rs = null;
            try {
                sSql =
                        " select en_id from ele_income_enterprise a where a.chr_id='" +
                        sqlText(ien_id) + "' ";

                rs = dao.findBySql(sSql);
                if (rs != null)
                {
                    if (rs.size() > 0) {
                        en_id = Util.UIValueToDBValue(((HashMap)rs.get(0)).get("en_id"), "");
                    }
                }
                return en_id;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("sSql : " + sSql);
                throw e;
            }
        }

        /**
         * 功能:取消核收，更新核收标志
         *
         * @return List
         * @exception Exception
         */
        public List unCheckEarne(XMLData retData) throws Exception {
                // Reads isEnd with the key "isEnd", while checkEarne reads "isend". The output
                // rows are collected through getOutData before untax_collection is reset to
                // unchecked, with checkearnedate null and isEnd 0.
                List listout = null;
                try {
                  String sEnId = (String) retData.get("en_id"); // 纵向经席ID
                  String sChr_Id = (String) retData.get("chr_id"); // 总收缴单ID
                  String sModuleID = (String) retData.get("ModuleID");

                  state = (String) retData.get("state"); // 状态
                  isEnd = (String) retData.get("isEnd"); // 结束

                  listout = getOutData(sChr_Id);
                  String sIsEnd = "0";
                  String sql = null;
                  sql = " update untax_collection set checkearne = '0',checkearnedate=null,isEnd='" +
                      sIsEnd + "' where chr_id='" + sqlText(sChr_Id) + "' ";
              dao.executeBySql(sql);
                } catch (Exception err) {
                  System.out.println(err.toString());
                  throw err;
                }
                return listout;
            }

        /**
         * 功能:查询收缴单的核收标志
         *
         * @return boolean
         * @exception Exception
         */
    public boolean qryCheckEarne(XMLData retData) throws Exception {
          // Returns true only when checkearne is "1"; the collection row must exist, because an
          // empty result makes get(0) throw IndexOutOfBoundsException.
          boolean flg = false;
          try {
              String sSql = null;
              List rs = null;
              String sChr_Id = (String) retData.get("chr_id");
              sSql = " select checkearne from untax_collection where chr_id='" +
                  sqlText(sChr_Id) + "' ";

              rs = dao.findBySql(sSql);
            if(((HashMap)rs.get(0)).get("checkearne").toString().equals("1"))
                flg = true;
            else
                flg = false;
          } catch (Exception err) {
            System.out.println(err.toString());
            throw err;
          }
          return flg;
    }

    /**
     * Returns the enabled, non-deleted unit item row for the unit and item, with measure copied in
     * from untax_item. It returns null when either lookup finds nothing or any query fails, after
     * printing the stack trace.
     */
    public XMLData getIncItemInfo(String ien_id,String incitem_id)
    {
        String sql = "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n"+
                     " from untax_unit_item where ien_id='"+sqlText(ien_id)+"'\n" +
                     " and item_id='"+sqlText(incitem_id)+"' and enabled=1 and is_deleted=0";

       try
       {
            List lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0)
                return null;
            XMLData xmlResult = (XMLData) lstDb.get(0);


            sql = "select measure from untax_item where chr_id='" + sqlText(incitem_id)+ "'";
            lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0)
                return null;

            xmlResult.put("measure", ((XMLData)lstDb.get(0)).get("measure"));

            return xmlResult;

       }catch(Exception e)
       {
           e.printStackTrace();
           return null;
       }
   }

  /**
   *  退付、调整  未计提金额明细表调整表
   * @param chr_id
   * @return
   * @throws Exception
   */
  public List getUnEarningAdjustDetail(String chr_id) throws Exception {
    // With sUnearFlag "1", refund money per item is summed and negated. Otherwise the positive
    // refund sum is added to the summoney already recorded in untax_plandivide headers for this
    // collect id and item. The outer join and nvl add 0 for items without headers, and checkEarne
    // then negates the result.
    try {
      String sSql = "";
      if(sUnearFlag.equals("1")) // 查询未计提明细表
       sSql = " select min(a.chr_id) chr_id,min(a.main_id) main_id,min(a.unititem_id) unititem_id, a.iid incitemid,sum(nvl(a.money,0))*-1 chargemoney " +
                     " from  untax_unearningmanage_detail a " +
                     " where  main_id='" +
                     sqlText(chr_id) + "' group by iid ";
      else
       sSql = " select a.chr_id,a.main_id,a.unititem_id,a.incitemid,nvl(a.chargemoney,0) + nvl(b.summoney,0) chargemoney from " +
                    " (select min(a.chr_id) chr_id,min(a.main_id) main_id,min(a.unititem_id) unititem_id, a.iid incitemid,sum(nvl(a.money,0)) chargemoney " +
                    " from  untax_unearningmanage_detail a " +
                    " where  main_id='" +
                    sqlText(chr_id) + "' group by iid) a ," +
              " (select b.item_id,sum(nvl(b.summoney,0)) summoney from untax_plandivide b " +
                    " where b.collect_id='" +
                    sqlText(chr_id) + "' group by b.item_id) b " +
                    " where a.incitemid=b.item_id(+) " ;


      return dao.findBySql(sSql);
    } catch (Exception e) {
        e.printStackTrace();
        throw e;
    }
  }

  /**
         * 功能:查询收缴单明细是否已生成凭证
         * @exception Exception
         */
        public boolean qryCheckTally(XMLData retData) throws Exception {
          // True when any detail of the collection has a row in gl_vou_relation through
          // bill_detail_id, meaning a voucher references it.
          boolean flg = false;
          try {
            List rs = null;
            String sChr_Id = (String) retData.get("chr_id");
            String sSql = " select 1 from untax_collectiondetail a where main_id='" +
                  sqlText(sChr_Id) + "' " +
                  " and exists(select 1 from gl_vou_relation b where a.chr_id=b.bill_detail_id)";

            rs = dao.findBySql(sSql);
            if (rs != null) {
              if (rs.size() > 0) {
                flg = true;
              } else {
                flg = false;
              }
            }

          } catch (Exception err) {
            throw err;
          }
          return flg;
        }

       /**
        *  最终取数一
        * @param chr_id
        * @return
        * @throws Exception
        */
       public List getOutData(String chr_id) throws Exception
       {
         // Returns one row per detail row for recipient EidUserCode under the collection's
         // headers, because b.chr_id is part of the grouping. The en_id column carries the
         // header's ien_id. isEnd and state are inlined as numbers, the sum is negated when sMinus
         // is "1", and sCheckMod "1" keeps only rows with cmt_flag 0.
         try {
           String sSql = "";
           String sMoney = "";
           if(sMinus.equals("1")) // 需要冲负
              sMoney = " sum(b.allotmoney)*-1 ";
           else  // 不需要冲负
             sMoney = " sum(b.allotmoney) ";
           sSql = " select min(a.chr_id) main_id,b.chr_id info_id,   min(a.ien_id) en_id,min(a.item_id) untax_item_id,   " +
              sMoney +
              " vou_money," + sqlNumber(isEnd) + " isend," +
              sqlNumber(state) + " state  " +
              " from untax_plandivide a, untax_plandivide_detail b " +
              " where a.chr_id = b.main_id " +
              "   and b.td_allot_id = '" + GlobalPara.EidUserCode + "' " +
              "   and a.collect_id = '" + sqlText(chr_id) + "' ";

          if (sCheckMod.equals("1"))
            sSql = sSql + " and cmt_flag=0 ";
          sSql = sSql + " group by a.en_id, a.item_id,b.chr_id  order by a.item_id ";
           return dao.findBySql(sSql);
         } catch (Exception err) {
              throw err;
         }
       }


 /**
  *  生成凭证、增加、修改，组织结构
  * @param chr_id
  * @return
  * @throws Exception
  */
 public List getOrganizeData(String chr_id) throws Exception {
   // Returns one row per budget unit and item for recipient EidUserCode, with the smallest header
   // and detail ids of the group and the summed share, negated when sMinus is "1".
   try {
     String sSql = "";
     String sMoney = "";
     if(sMinus.equals("1")) // 需要冲负
        sMoney = " sum(b.allotmoney)*-1 ";
     else  // 不需要冲负
     sMoney = " sum(b.allotmoney) ";
     sSql = " select min(a.chr_id) main_id,min(b.chr_id) info_id,   min(a.ien_id) en_id,min(a.item_id) untax_item_id,   " +
        sMoney +
        " vou_money," + sqlNumber(isEnd) + " isend," + sqlNumber(state) + " state  " +
        " from untax_plandivide a, untax_plandivide_detail b" +
        " where a.chr_id = b.main_id " +
        "   and b.td_allot_id = '" + GlobalPara.EidUserCode + "' " +
        "   and a.collect_id = '" + sqlText(chr_id) + "' ";
     // sFlag here is whatever the most recent checkEarne stored. Adjustments keep either negative
     // rows not yet flagged as negative (sEarnMod "1") or uncommitted rows.
     if(sFlag.equals("1")){
   		if(sEarnMod.equals("1"))
   			sSql = sSql + " and nvl(b.allotmoney,0) < 0 and b.negative_flag = 0 ";
   		else
   			sSql = sSql + " and b.cmt_flag=0 ";
   	 }
    // Refunds with sUnearMod "0" keep headers whose detail id is in untax_unearningmanage_detail,
    // and sDelZero "1" drops groups whose shares total zero.
    if(sFlag.equals("2") && sUnearMod.equals("0"))
        sSql = sSql + " and exists(select 1 from untax_unearningmanage_detail k where a.collectinfo_id=k.chr_id)";
     // 去掉零汇总
    if(sDelZero.equals("1"))
        sSql = sSql + " group by a.en_id, a.item_id having sum(b.allotmoney) <> 0 ";
    else
        sSql = sSql + " group by a.en_id, a.item_id ";
   sSql = sSql + " order by a.item_id ";
     return dao.findBySql(sSql);
   } catch (Exception err) {
        throw err;
   }
 }

    /**
     * 功能:untax_collection、untax_collectiondetail收缴单产生的untax_plandivide、untax_plandivide_detail；查询明细表返回
     *      决定了查询结果;
     * @param chr_id
     * @return
     * @throws Exception
     */

 public List getUnEarOutData(String chr_id) throws Exception {
     // Same per-detail grouping as getOutData, but never negated and without the cmt_flag filter.
     try {
         String sSql = "";
         sSql =
                 " select min(a.chr_id) main_id,b.chr_id info_id,   min(a.ien_id) en_id,min(a.item_id) untax_item_id,   sum(b.allotmoney) vou_money," +
                 sqlNumber(isEnd) + " isend," + sqlNumber(state) + " state  " +
                 " from untax_plandivide a, untax_plandivide_detail b " +
                 " where a.chr_id = b.main_id " +
                 "   and b.td_allot_id = '" + GlobalPara.EidUserCode + "' " +
                 "   and a.collect_id = '" + sqlText(chr_id) + "' " +
                 " group by a.en_id, a.item_id,b.chr_id " +
                 " order by a.item_id ";

         return dao.findBySql(sSql);
     } catch (Exception err) {
         throw err;
     }
 }


  /**
  *       未计提生成凭证过后，增加、修改，查询结果
  * @param chr_id
  * @return
  * @throws Exception
  */
        public List getUnEarAddOutData(String chr_id) throws Exception {
                // Ungrouped rows for recipient EidUserCode, limited to headers created from
                // untax_unearningmanage_detail lines.
                try {
                    String sSql = "";
                    sSql = " select a.chr_id main_id,  b.chr_id info_id,  a.ien_id en_id,  a.item_id untax_item_id,  b.allotmoney vou_money,  " +
                                   sqlNumber(isEnd) + " isend, " +
                                   " " + sqlNumber(state) + " state " +
                                    " from untax_plandivide a, untax_plandivide_detail b " +
                                    " where a.chr_id = b.main_id " +
                                    " and b.td_allot_id = '" + GlobalPara.EidUserCode + "' " +
                                    " and a.collect_id = '" + sqlText(chr_id) + "' " +
                                    " and exists (select 1 " +
                                                 " from untax_unearningmanage_detail k " +
                                                 " where a.collectinfo_id = k.chr_id) ";

               return dao.findBySql(sSql);
               } catch (Exception err) {
               throw err;
               }
        }


 /**
 *       收缴时，增加、修改，查询结果
 * @param chr_id
 * @return
 * @throws Exception
 */
       public List getEarAddOutData(String chr_id) throws Exception {
               // Ungrouped rows for recipient EidUserCode that are still uncommitted (cmt_flag 0).
               try {
                   String sSql = "";
                   sSql = " select a.chr_id main_id,  b.chr_id info_id,  a.ien_id en_id,  a.item_id untax_item_id,  b.allotmoney vou_money,  " +
                                  sqlNumber(isEnd) + " isend, " +
                                  " " + sqlNumber(state) + " state " +
                                   " from untax_plandivide a, untax_plandivide_detail b " +
                                   " where a.chr_id = b.main_id " +
                                   " and b.td_allot_id = '" + GlobalPara.EidUserCode + "' " +
                                   " and a.collect_id = '" + sqlText(chr_id) + "' " +
                                   " and b.cmt_flag = 0 ";

                  return dao.findBySql(sSql);
              } catch (Exception err) {
                  throw err;
              }
       }

 /**
 *   收缴时，生成凭证过后，查询数据库没有数据，需要修改和增加
 * @param chr_id
 * @return
 * @throws Exception
 */
       public List getEarModOutData(String chr_id) throws Exception {
               // Ungrouped rows with a negative share whose negative_flag is still 0.
               try {
                   String sSql = "";
                   sSql = " select a.chr_id main_id,  b.chr_id info_id,  a.ien_id en_id,  a.item_id untax_item_id,  b.allotmoney vou_money,  " +
                                  sqlNumber(isEnd) + " isend, " +
                                  " " + sqlNumber(state) + " state " +
                                   " from untax_plandivide a, untax_plandivide_detail b " +
                                   " where a.chr_id = b.main_id " +
                                   " and b.td_allot_id = '" + GlobalPara.EidUserCode + "' " +
                                   " and a.collect_id = '" + sqlText(chr_id) + "' " +
                                   " and nvl(b.allotmoney, 0) < 0 " +
                                   " and b.negative_flag = 0 ";
               return dao.findBySql(sSql);
              } catch (Exception err) {
                  throw err;
              }
       }

  /**
   * 功能:untax_collection、untax_collectiondetail收缴单产生的untax_plandivide、untax_plandivide_detail；查询明细表返回
   *      决定了查询结果;
   * @param s_Id1,s_Id2
   * @return
   * @throws Exception
   */
      public List getEarnOutData(String s_Id1, String s_Id2) throws Exception {
              // Ungrouped rows for recipient EidUserCode under either of two collect ids, with no
              // flag filter.
              try {
                  String sSql = "";

                  sSql = " select a.chr_id main_id,b.chr_id info_id, a.ien_id en_id,a.item_id untax_item_id, b.allotmoney vou_money," +
                         sqlNumber(isEnd) + " isend," + sqlNumber(state) + " state " +
                         " from untax_plandivide a,untax_plandivide_detail b " +
                         " where a.chr_id=b.main_id and a.collect_id in ('" + sqlText(s_Id1) + "','" + sqlText(s_Id2) + "') " +
                         " and b.td_allot_id='" + GlobalPara.EidUserCode + "' ";

                 return dao.findBySql(sSql);
              } catch (Exception err) {
                  throw err;
              }

      }

/**
* 功能:untax_collection、untax_collectiondetail收缴单产生的untax_plandivide、untax_plandivide_detail；查询明细表返回
*      决定了查询结果;只查询未核收的数据。
* @param chr_id
* @return
* @throws Exception
*/
      public List getCheckOutData(String chr_id) throws Exception {
              // Ungrouped uncommitted rows of one collection; a normal check returns these, so
              // rows set to cmt_flag 1 by unDisposalCircle are left out.
              try {
                  String sSql = "";
                  sSql = " select a.chr_id main_id,b.chr_id info_id,a.ien_id en_id,  a.item_id untax_item_id,b.allotmoney vou_money, " +
                         sqlNumber(isEnd) + " isend," + sqlNumber(state) + " state " +
                         " from untax_plandivide a,untax_plandivide_detail b " +
                         " where a.chr_id=b.main_id " +
                         " and b.td_allot_id = '" + GlobalPara.EidUserCode + "' " +
                         " and a.collect_id = '" + sqlText(chr_id) + "' " +
                         " and b.cmt_flag=0 ";

                 return dao.findBySql(sSql);
              } catch (Exception err) {
                  throw err;
              }
      }

   /**
   *    收缴调整，第一次调整时查询分成金额大于零的数据
   * @param s_Id1
   * @return
   * @throws Exception
   */
        public List getEarnInsertData(String s_Id1) throws Exception {
                // Ungrouped uncommitted rows with a positive share, returned on the first
                // adjustment.
                try {
                    String sSql = "";
                    sSql = " select a.chr_id main_id,b.chr_id info_id, a.ien_id en_id,a.item_id untax_item_id, b.allotmoney vou_money," +
                           sqlNumber(isEnd) + " isend," + sqlNumber(state) + " state " +
                           " from untax_plandivide a,untax_plandivide_detail b " +
                           " where a.chr_id=b.main_id and a.collect_id ='" + sqlText(s_Id1) + "' " +
                           " and b.td_allot_id='" + GlobalPara.EidUserCode + "'" +
                           " and nvl(b.allotmoney,0) > 0 " +
                           " and b.cmt_flag = 0 ";
                 return dao.findBySql(sSql);
                } catch (Exception err) {
                    throw err;
                }
        }

        /**
         * Runs a normal check for each collection in the list, writing flag, type, state and isend
         * into each XMLData before passing it to checkEarne. The rows returned are posted to the
         * general ledger only when getInEarn_ChooseOut is "1". An exception stops the loop and is
         * rethrown after the earlier elements have been processed.
         */
        public boolean disposalCircle(List listTmp) throws Exception {
                try {
                    XMLData xmlTmp = new XMLData();

                    for (int i = 0; i < listTmp.size(); i++) {
                        xmlTmp = (XMLData) listTmp.get(i);
                        xmlTmp.put("flag", "0");
                        xmlTmp.put("type", "");
                        xmlTmp.put("state", "0");
                        xmlTmp.put("isend", "1");
                        // Resets the modes that unDisposalCircle leaves at "1", so each element is
                        // checked, not reversed, and gets a getCheckOutData result.
                        sCheckDiv="0";
                        sCheckMod = "0";
                        sIsCase = "0";
                        remark="核收";
                        DataToGlInterface bo_DataToGl = new DataToGlInterface();
                        bo_DataToGl.setDao(dao);
                        bo_DataToGl.setVoucher(voucher);
                        String sInEarn = getInEarn_ChooseOut();
                        List listout = checkEarne(xmlTmp);
                        // 数据连接总账
                        if(listout!= null && listout.size()>0 && sInEarn.equals("1"))
                            bo_DataToGl.untaxDataToGl(listout);
                    }
                   return true;
                } catch (Exception err) {
                    throw err;
                }

        }

      /**
       * Returns bill_length, verify_length and their sum as bill_totallen for one bill type, or
       * null when no row matches or the query fails.
       */
      public XMLData getBillTypeInfo(String guid) {
          String sql =
                  "select t.bill_length,t.verify_length, t.bill_length+t.verify_length bill_totallen \n " +
                  "from untax_billname t where chr_id='" + sqlText(guid) + "'";
          try {
              List lstDb = dao.findBySql(sql);
             if (lstDb != null && lstDb.size() > 0) {
                 return (XMLData)lstDb.get(0);
             }
              else
                  return null;
           } catch(Exception e) {
              e.printStackTrace();
              return null;
          }
      }

        /**
         * 功能:反核收，更新核收标志
         *
         * @return boolean
         * @exception Exception
         */
    public boolean unDisposalCircle(List listTmp) throws Exception {
        // For each collection: clears the checked status and collects the uncommitted shares
        // (unCheckEarne), posts them if enabled, then runs checkEarne in reversal mode to write
        // negative shares. Finally it marks the collection's shares for EidUserCode as committed.
        // This order matters: the output has to be read before the reversal rows exist and before
        // cmt_flag changes.
        try {
            XMLData xmlTmp = new XMLData();

            for (int i = 0; i < listTmp.size(); i++) {
                xmlTmp = (XMLData) listTmp.get(i);
            xmlTmp.put("isEnd", "0");
            xmlTmp.put("state", "2");
            // With sCheckMod "1", getOutData inside unCheckEarne returns only shares still at
            // cmt_flag 0, so shares reversed in an earlier run are not posted again.
            sCheckMod="1";
            DataToGlInterface bo_DataToGl = new DataToGlInterface();
            bo_DataToGl.setDao(dao);
            bo_DataToGl.setVoucher(voucher);
            String sInEarn = getInEarn_ChooseOut();
            List listout = unCheckEarne(xmlTmp);
            // 数据连接总账
            if(listout!= null && listout.size()>0 && sInEarn.equals("1"))
                bo_DataToGl.untaxDataToGl(listout);
            // 反核收后以反核收标志执行核收方法
            xmlTmp.put("flag", "0");
            xmlTmp.put("type", "");
            xmlTmp.put("isend", "1");
            // Reversal mode makes getCollection negate amounts. sIsCase "1" makes checkEarne
            // return null, so only the negative detail rows are written; both flags stay "1" until
            // disposalCircle resets them.
            sCheckDiv = "1";
            sIsCase="1";
            remark = "反核收";
            xmlTmp.put("checkdiv", "1");
            checkEarne(xmlTmp);
            // 反核收完成，设置分成明细的CMT_FLAG标志
            String sChr_Id = (String)xmlTmp.get("chr_id");
            // Sets cmt_flag to 1 on the original shares and on the reversal shares just written,
            // so later getCheckOutData and getOutData calls skip all of them.
            String sql = " update untax_plandivide_detail a set a.CMT_FLAG=1 " +
                         " where exists(select 1 from untax_plandivide b where b.chr_id=a.main_id " +
                         " and b.collect_id='"+sqlText(sChr_Id)+"') " +
                         " and a.TD_ALLOT_ID='" + GlobalPara.EidUserCode  + "' and CMT_FLAG=0 ";
            dao.executeBySql(sql);
           }
            return true;
        } catch (Exception err) {
            throw err;
        }
    }



    /**
     * 获取宏定义的值
     * @return
     */


  public String getInEarn_ChooseOut()  throws  Exception{
    // Reads session parameter untax_inearnchooseout; "1" enables posting to the general ledger in
    // both loops, and a missing value counts as "0".
    String inearn_chooseout = "";
    inearn_chooseout = (String)SessionUtil.getParaMap().get("untax_inearnchooseout");
    if(inearn_chooseout==null)
      inearn_chooseout = "0";
    return inearn_chooseout;
  }

  /**
   * Doubles each single quote so the value stays inside the quoted SQL literal, for example a'b
   * becomes a''b.
   */
  private static String sqlText(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Trims the text and reprints it as a plain decimal, so " 2 " gives 2 and 1e2 gives 100.
   * Non-numeric text throws NumberFormatException. null is returned as null, which string
   * concatenation writes as an unquoted null, the SQL NULL value.
   */
  private static String sqlNumber(String value) {
    return value == null ? null : new BigDecimal(value.trim()).toPlainString();
  }

}

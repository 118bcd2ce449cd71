package com.milatec.untax.centerpay.bs;

import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.centerpay.ibs.IPayNormalBusiness;
import com.milatec.untax.common.bs.BaseBusiness;

import java.util.List;

/**
 * 一般上解下拨公用业务 (pay.centerpay.payNormalBusiness): ids and the licence check of BaseBusiness,
 * and the next value of a sequence.
 */
public class PayNormalBusiness extends BaseBusiness implements IPayNormalBusiness
{
    private GeneralDAO generalDAO;

    /** One row whose nextval is the next value of the named sequence. */
    public List getPaySeq(String seqName)
    {
        return generalDAO.findBySql("select " + seqName + ".nextval as nextval from dual");
    }

    public void setGeneralDAO(GeneralDAO generalDAO)
    {
        this.generalDAO = generalDAO;
    }
}

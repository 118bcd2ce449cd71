/*
 * Interface for the shared pay business service: producing a number, looking up confirmation
 * fseqid values, and returning a license string.
 */
package com.milatec.untax.centerpay.ibs;

import java.util.List;

/**
 * 一般上解下拨公用BS接口
 * 
 */
public interface IPayNormalBusiness
{
	/**
	 * 获取单号
	 */
	public String generate();
	/**
	 * 得到已添加到确认单上的还没添加到上解下拨投入单据上的确认单的fseqid
	 */
	public List getPaySeq(String sSELECT_ALL);
	
	public String getLicense();


}

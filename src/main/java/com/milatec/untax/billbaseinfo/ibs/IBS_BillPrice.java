package com.milatec.untax.billbaseinfo.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 材料售价表 接口
 * 
 * 
 */
public interface IBS_BillPrice {
	
	/**
	 * 
	 * @param xData 位：TABLEDATA
	 */
	public void Add( XMLData xData ) throws Exception;
	
	/**
	 * 
	 * @param xData 位：TABLEDATA,需要PRICE_TYPE字段
	 * @return  
	 */
	public List getBillPriceList( XMLData xData )throws Exception ;
	
	
	/**
	 * 函数功能：更新材料售价表
	 */
	public void Mod( XMLData xData ) throws Exception;
	
	/**
	 * 函数功能：删除材料售价表
	 */
	public void Del( XMLData xData ) throws Exception;
	

}

/*
 * Declares the operations a background utility service offers: reading system flags and parameter
 * values as strings, working out a print pack count from a bill type, reading the current date or
 * date-time from the database, and running an up/down data exchange for a bill state, which
 * reports success as a boolean and may throw.
 */
package com.milatec.untax.backgroundutil.ibs;

public interface IBS_BackgroundUtil {
	
	/**
	 * 根据单据类型判断打印包数
	 * @param billtype
	 * @return
	 */
	public String getPackNumByBillType(String billtype);
	
	public String getTaskFlag();
	
	public String getUntaxReceiveFlag();
	
	public String getUntaxBillVerify();
	
	public boolean executeUpDownData(String ibillstate) throws Exception;
	public  String getUserPara(String chr_paraclass) ;
	
	/**
	 * 是否大小写一致
	 * @return
	 */
	public  String getUntaxSameMoneyFlag() ;
	
	public  String getNosourceFlag() ;
	
	public String getuntax_sameofEn() ;
	
	public String getuntax_bankcollectinputprintflag() ;
	
	public String getuntax_bankgatherchangetime() ;
	
	public String getPermitSecondEN();
	
	public String getItemCost();
	//获取当前的日期时间
	public String getDataBaseTime();
	
	
	//获取当前的日期
	public String getDataBaseDate();
	
	public String getbillverify();
	
	
	public String getChargeStand();
	
	public String getItem();
}

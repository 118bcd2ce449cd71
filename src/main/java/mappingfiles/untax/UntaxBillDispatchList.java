/*
 * Holds one record's values as a mutable, serializable bean with eleven String fields, four long
 * fields and one double. Besides the no-argument constructor, one constructor sets only chrId and
 * another sets every field. Each field has a plain get/set pair with no checks.
 * UntaxBilldispatchReturnList declares the same fields, types and constructor order.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * 未税发票调拨
 * 
 */
public class UntaxBillDispatchList implements Serializable {

	private String chrId;
	
	private String mainId;
	
	private String untaxBillnameId;
	
	private String untaxBillpriceId;
	
	private String measure;
	
	private String muls;
	
	/**
	 * The price is text while money is a double; nothing in this class derives one from the other
	 * or checks that they agree.
	 */
	private String price;
	
	/**
	 * Kept as a String, like endBillNo. Nothing here checks that the two form an ordered range,
	 * and comparing them as Strings is lexicographic, so "9" sorts after "10".
	 */
	private String bgnBillNo;
	
	private String endBillNo;
	
	private long storeNum;
	
	private String remark;
	
	private long isDeleted;
	
	/**
	 * Stored as binary floating point, so a decimal amount such as 0.1 is held only approximately.
	 */
	private double money;
	
	private long booknum;
	
	private String printeryId;
	
	private long isProvince;
	

	/**
	 * Leaves all Strings null and the numbers at 0 or 0.0. Tools that build beans by reflection
	 * need this constructor before they call the setters.
	 */
	public UntaxBillDispatchList(){
	}
	
	/**
	 * Sets only chrId; every other field keeps its default until a setter runs.
	 */
	public UntaxBillDispatchList(
			String chrId){
		this.chrId = chrId;
	}
	
	/**
	 * Parameters follow field declaration order. Runs of String parameters such as measure, muls
	 * and price can be swapped without a compile error.
	 */
	public UntaxBillDispatchList(
			String chrId,
			String mainId,
			String untaxBillnameId,
			String untaxBillpriceId,
			String measure,
			String muls,
			String price,
			String bgnBillNo,
			String endBillNo,
			long storeNum,
			String remark,
			long isDeleted,
			double money,
			long booknum,
			String printeryId,
			long isProvince){
		this.chrId = chrId;
		this.mainId = mainId;
		this.untaxBillnameId = untaxBillnameId;
		this.untaxBillpriceId = untaxBillpriceId;
		this.measure = measure;
		this.muls = muls;
		this.price = price;
		this.bgnBillNo = bgnBillNo;
		this.endBillNo = endBillNo;
		this.storeNum = storeNum;
		this.remark = remark;
		this.isDeleted = isDeleted;
		this.money = money;
		this.booknum = booknum;
		this.printeryId = printeryId;
		this.isProvince = isProvince;
	}
	
	public String  getChrId(){
		return this.chrId;
	}
	public void setChrId(String chrId){
		 this.chrId=chrId;
	}

	public String  getMainId(){
		return this.mainId;
	}
	public void setMainId(String mainId){
		 this.mainId=mainId;
	}

	public String  getUntaxBillnameId(){
		return this.untaxBillnameId;
	}
	public void setUntaxBillnameId(String untaxBillnameId){
		 this.untaxBillnameId=untaxBillnameId;
	}

	public String  getUntaxBillpriceId(){
		return this.untaxBillpriceId;
	}
	public void setUntaxBillpriceId(String untaxBillpriceId){
		 this.untaxBillpriceId=untaxBillpriceId;
	}

	public String  getMeasure(){
		return this.measure;
	}
	public void setMeasure(String measure){
		 this.measure=measure;
	}

	public String  getMuls(){
		return this.muls;
	}
	public void setMuls(String muls){
		 this.muls=muls;
	}

	public String  getPrice(){
		return this.price;
	}
	public void setPrice(String price){
		 this.price=price;
	}

	public String  getBgnBillNo(){
		return this.bgnBillNo;
	}
	public void setBgnBillNo(String bgnBillNo){
		 this.bgnBillNo=bgnBillNo;
	}

	public String  getEndBillNo(){
		return this.endBillNo;
	}
	public void setEndBillNo(String endBillNo){
		 this.endBillNo=endBillNo;
	}

	public long  getStoreNum(){
		return this.storeNum;
	}
	public void setStoreNum(long storeNum){
		 this.storeNum=storeNum;
	}

	public String  getRemark(){
		return this.remark;
	}
	public void setRemark(String remark){
		 this.remark=remark;
	}

	public long  getIsDeleted(){
		return this.isDeleted;
	}
	public void setIsDeleted(long isDeleted){
		 this.isDeleted=isDeleted;
	}

	public double  getMoney(){
		return this.money;
	}
	public void setMoney(double money){
		 this.money=money;
	}

	public long  getBooknum(){
		return this.booknum;
	}
	public void setBooknum(long booknum){
		 this.booknum=booknum;
	}

	public String  getPrinteryId(){
		return this.printeryId;
	}
	public void setPrinteryId(String printeryId){
		 this.printeryId=printeryId;
	}

	public long  getIsProvince(){
		return this.isProvince;
	}
	public void setIsProvince(long isProvince){
		 this.isProvince=isProvince;
	}

}

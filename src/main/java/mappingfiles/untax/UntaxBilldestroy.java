/*
 * Holds one record's values as a mutable, serializable bean with seventeen String fields and four
 * long fields. It offers a no-argument constructor, a four-value constructor and one that assigns
 * every field, plus a get/set pair for each field. Nothing is computed, validated or shared
 * between instances. Its fields in common with UntaxBillDispatch differ in places in name and
 * order.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * 未税发票销毁bean
 * 
 */
public class UntaxBilldestroy implements Serializable {

	private String chrId;
	
	/**
	 * A primitive long, as are isDeleted, orderNum and isend, so an unset value reads as 0 and no
	 * field can hold an absent value.
	 */
	private long setYear;
	
	private String createDate;
	
	private String createUser;
	
	private String latestOpDate;
	
	private String latestOpUser;
	
	private long isDeleted;
	
	private String rgCode;
	
	private String billserialNo;
	
	private String makemanId;
	
	private String makemanName;
	
	/**
	 * Like createDate and latestOpDate, kept as a plain String; no format is parsed or checked.
	 */
	private String makemanDate;
	
	private String enId;
	
	private long orderNum;
	
	private String remark;
	
	private String consignEname;
	
	private String consignElead;
	
	private String consignEcall;
	
	private String monitorman;
	
	/**
	 * Named rcId with a capital I, giving the bean property rcId, whereas UntaxBillDispatch and
	 * UntaxBilldispatchReturn use rcid; tools that match properties by name treat them as
	 * different.
	 */
	private String rcId;
	
	private long isend;
	

	/**
	 * Needed by code that creates the bean by reflection; all Strings start null and all longs
	 * start at 0.
	 */
	public UntaxBilldestroy(){
	}
	
	/**
	 * Sets only four fields. For example, new UntaxBilldestroy("a", 1, "b", 0) leaves makemanName,
	 * monitorman and the rest null, and leaves orderNum and isend at 0.
	 */
	public UntaxBilldestroy(
			String chrId,
			long setYear,
			String latestOpDate,
			long isDeleted){
		this.chrId = chrId;
		this.setYear = setYear;
		this.latestOpDate = latestOpDate;
		this.isDeleted = isDeleted;
	}
	
	/**
	 * Takes latestOpUser before isDeleted, the reverse of UntaxBillDispatch. Because one is a
	 * String and the other a long, a call that swaps them fails to compile rather than mixing them
	 * up.
	 */
	public UntaxBilldestroy(
			String chrId,
			long setYear,
			String createDate,
			String createUser,
			String latestOpDate,
			String latestOpUser,
			long isDeleted,
			String rgCode,
			String billserialNo,
			String makemanId,
			String makemanName,
			String makemanDate,
			String enId,
			long orderNum,
			String remark,
			String consignEname,
			String consignElead,
			String consignEcall,
			String monitorman,
			String rcId,
			long isend){
		this.chrId = chrId;
		this.setYear = setYear;
		this.createDate = createDate;
		this.createUser = createUser;
		this.latestOpDate = latestOpDate;
		this.latestOpUser = latestOpUser;
		this.isDeleted = isDeleted;
		this.rgCode = rgCode;
		this.billserialNo = billserialNo;
		this.makemanId = makemanId;
		this.makemanName = makemanName;
		this.makemanDate = makemanDate;
		this.enId = enId;
		this.orderNum = orderNum;
		this.remark = remark;
		this.consignEname = consignEname;
		this.consignElead = consignElead;
		this.consignEcall = consignEcall;
		this.monitorman = monitorman;
		this.rcId = rcId;
		this.isend = isend;
	}
	
	public String  getChrId(){
		return this.chrId;
	}
	public void setChrId(String chrId){
		 this.chrId=chrId;
	}

	public long  getSetYear(){
		return this.setYear;
	}
	public void setSetYear(long setYear){
		 this.setYear=setYear;
	}

	public String  getCreateDate(){
		return this.createDate;
	}
	public void setCreateDate(String createDate){
		 this.createDate=createDate;
	}

	public String  getCreateUser(){
		return this.createUser;
	}
	public void setCreateUser(String createUser){
		 this.createUser=createUser;
	}

	public String  getLatestOpDate(){
		return this.latestOpDate;
	}
	public void setLatestOpDate(String latestOpDate){
		 this.latestOpDate=latestOpDate;
	}

	public String  getLatestOpUser(){
		return this.latestOpUser;
	}
	public void setLatestOpUser(String latestOpUser){
		 this.latestOpUser=latestOpUser;
	}

	public long  getIsDeleted(){
		return this.isDeleted;
	}
	public void setIsDeleted(long isDeleted){
		 this.isDeleted=isDeleted;
	}

	public String  getRgCode(){
		return this.rgCode;
	}
	public void setRgCode(String rgCode){
		 this.rgCode=rgCode;
	}

	public String  getBillserialNo(){
		return this.billserialNo;
	}
	public void setBillserialNo(String billserialNo){
		 this.billserialNo=billserialNo;
	}

	public String  getMakemanId(){
		return this.makemanId;
	}
	public void setMakemanId(String makemanId){
		 this.makemanId=makemanId;
	}

	public String  getMakemanName(){
		return this.makemanName;
	}
	public void setMakemanName(String makemanName){
		 this.makemanName=makemanName;
	}

	public String  getMakemanDate(){
		return this.makemanDate;
	}
	public void setMakemanDate(String makemanDate){
		 this.makemanDate=makemanDate;
	}

	public String  getEnId(){
		return this.enId;
	}
	public void setEnId(String enId){
		 this.enId=enId;
	}

	public long  getOrderNum(){
		return this.orderNum;
	}
	public void setOrderNum(long orderNum){
		 this.orderNum=orderNum;
	}

	public String  getRemark(){
		return this.remark;
	}
	public void setRemark(String remark){
		 this.remark=remark;
	}

	public String  getConsignEname(){
		return this.consignEname;
	}
	public void setConsignEname(String consignEname){
		 this.consignEname=consignEname;
	}

	public String  getConsignElead(){
		return this.consignElead;
	}
	public void setConsignElead(String consignElead){
		 this.consignElead=consignElead;
	}

	public String  getConsignEcall(){
		return this.consignEcall;
	}
	public void setConsignEcall(String consignEcall){
		 this.consignEcall=consignEcall;
	}

	public String  getMonitorman(){
		return this.monitorman;
	}
	public void setMonitorman(String monitorman){
		 this.monitorman=monitorman;
	}

	public String  getRcId(){
		return this.rcId;
	}
	public void setRcId(String rcId){
		 this.rcId=rcId;
	}

	public long  getIsend(){
		return this.isend;
	}
	/**
	 * Accepts any long, negative values included; no setter in this class checks its argument.
	 */
	public void setIsend(long isend){
		 this.isend=isend;
	}

}

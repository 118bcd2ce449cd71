/*
 * Holds one record's values as a mutable, serializable bean with fourteen String fields and four
 * long fields. It has a no-argument constructor, a four-value constructor and one that sets every
 * field, plus a get/set pair for each field. Nothing is computed or validated.
 * UntaxBilldispatchReturn repeats these fields and this constructor order, with distributeDate
 * where this class has last_ver.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * 未税发票调拨bean
 * 
 */
public class UntaxBillDispatch implements Serializable {

	private String chrId;
	
	/**
	 * A primitive long, so an unset value reads as 0 and cannot be told apart from an explicit 0;
	 * the same holds for isDeleted, orderNum and isend.
	 */
	private long setYear;
	
	private String createDate;
	
	private String createUser;
	
	private String latestOpDate;
	
	private long isDeleted;
	
	private String latestOpUser;
	
	private String rgCode;
	
	private String billserialNo;
	
	private String editorId;
	
	private String receiver;
	
	private long orderNum;
	
	private String remark;
	
	private String belongOrg;
	
   	private String orgType;
	
	/**
	 * Named rcid, so the bean property is rcid, while UntaxBilldestroy uses rcId; copying values
	 * between the two by property name will not carry this field over.
	 */
	private String rcid;
	
	private long isend;
	
	/**
	 * The underscore carries into getLast_ver and setLast_ver, so bean introspection sees a
	 * property named last_ver.
	 */
	private String last_ver;
	

	public UntaxBillDispatch(){
	}
	
	/**
	 * Sets only four fields. For example, new UntaxBillDispatch("a", 1, "b", 0) leaves createDate,
	 * receiver and the other Strings null, and leaves orderNum and isend at 0.
	 */
	public UntaxBillDispatch(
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
	 * Assigns every field. Many neighbouring parameters are Strings, so swapping two of them, such
	 * as createDate and createUser, still compiles and stores each value in the other's field.
	 */
	public UntaxBillDispatch(
			String chrId,
			long setYear,
			String createDate,
			String createUser,
			String latestOpDate,
			long isDeleted,
			String latestOpUser,
			String rgCode,
			String billserialNo,
			String editorId,
			String receiver,
			long orderNum,
			String remark,
			String belongOrg,
			String orgType,
			String rcid,
			long isend,
			String last_ver){
		this.chrId = chrId;
		this.setYear = setYear;
		this.createDate = createDate;
		this.createUser = createUser;
		this.latestOpDate = latestOpDate;
		this.isDeleted = isDeleted;
		this.latestOpUser = latestOpUser;
		this.rgCode = rgCode;
		this.billserialNo = billserialNo;
		this.editorId = editorId;
		this.receiver = receiver;
		this.orderNum = orderNum;
		this.remark = remark;
		this.belongOrg = belongOrg;
		this.orgType = orgType;
		this.rcid = rcid;
		this.isend = isend;
		this.last_ver = last_ver;
	}
	
	public String  getChrId(){
		return this.chrId;
	}
	/**
	 * Like every setter here, stores the argument as given, null included, with no check.
	 */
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

	public long  getIsDeleted(){
		return this.isDeleted;
	}
	public void setIsDeleted(long isDeleted){
		 this.isDeleted=isDeleted;
	}

	public String  getLatestOpUser(){
		return this.latestOpUser;
	}
	public void setLatestOpUser(String latestOpUser){
		 this.latestOpUser=latestOpUser;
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

	public String  getEditorId(){
		return this.editorId;
	}
	public void setEditorId(String editorId){
		 this.editorId=editorId;
	}

	public String  getReceiver(){
		return this.receiver;
	}
	public void setReceiver(String receiver){
		 this.receiver=receiver;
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

	public String  getBelongOrg(){
		return this.belongOrg;
	}
	public void setBelongOrg(String belongOrg){
		 this.belongOrg=belongOrg;
	}

	public String  getOrgType(){
		return this.orgType;
	}
	public void setOrgType(String orgType){
		 this.orgType=orgType;
	}

	public String  getRcid(){
		return this.rcid;
	}
	public void setRcid(String rcid){
		 this.rcid=rcid;
	}

	public long  getIsend(){
		return this.isend;
	}
	public void setIsend(long isend){
		 this.isend=isend;
	}

	public String  getLast_ver(){
		return this.last_ver;
	}
	public void setLast_ver(String last_ver){
		 this.last_ver=last_ver;
	}

}

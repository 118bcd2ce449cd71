/*
 * Holds one record's values as a mutable, serializable bean with fourteen String fields and four
 * long fields. Its fields, constructor parameter order and accessors match UntaxBillDispatch
 * except that distributeDate replaces last_ver, so every shared field can be copied across by
 * pairing getters with setters. There is a no-argument constructor, a four-value one and one that
 * sets every field. Nothing is validated.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * 未税发票调拨回退bean
 * 
 */
public class UntaxBilldispatchReturn implements Serializable {

	private String chrId;
	
	private long setYear;
	
	private String createDate;
	
	private String createUser;
	
	private String latestOpDate;
	
	/**
	 * A long, so any value is accepted; as with setYear, orderNum and isend, an unset field reads
	 * as 0.
	 */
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
	 * Lower-case rcid, matching UntaxBillDispatch but not the rcId of UntaxBilldestroy.
	 */
	private String rcid;
	
	private long isend;
	
	/**
	 * The one field not in UntaxBillDispatch. It is kept as a String with no format check and
	 * stays null unless the full constructor or setDistributeDate sets it.
	 */
	private String distributeDate;
	

	/**
	 * Leaves every String null and every long 0; tools that create beans by reflection need this
	 * constructor before they call the setters.
	 */
	public UntaxBilldispatchReturn(){
	}
	
	/**
	 * Sets only chrId, setYear, latestOpDate and isDeleted; distributeDate, for example, stays
	 * null.
	 */
	public UntaxBilldispatchReturn(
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
	 * Assigns every field. distributeDate comes last, where UntaxBillDispatch takes last_ver, so a
	 * call copied from that class compiles and puts the last_ver value here.
	 */
	public UntaxBilldispatchReturn(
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
			String distributeDate){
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
		this.distributeDate = distributeDate;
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

	public String  getDistributeDate(){
		return this.distributeDate;
	}
	/**
	 * Stores the argument as given, null included, like every setter here.
	 */
	public void setDistributeDate(String distributeDate){
		 this.distributeDate=distributeDate;
	}

}

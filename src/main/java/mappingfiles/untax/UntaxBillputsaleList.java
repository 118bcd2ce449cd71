package mappingfiles.untax;

/**
 * One row of untax_0_billputsale_list, the bill ranges of a bill sale.
 * It has the UntaxBillinstoreList shape and two more.
 */
public class UntaxBillputsaleList extends UntaxBillinstoreList {
	private long isdisten;
	private String fromid;

	public long getIsdisten() {
		return this.isdisten;
	}

	public void setIsdisten(long isdisten) {
		this.isdisten = isdisten;
	}

	public String getFromid() {
		return this.fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}
}

package com.milatec.untax.bankbusiness;

import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.util.DateTimeUtils;

/** Data of the bank business tests: payments of the signed-in user's income unit into account P10-AC (bank 102). */
public class BankBusinessData {

	public static final GeneralDAO DAO = new GeneralDAO();

	/** Today, the day the payments are made and paid in. */
	public static final String TODAY = DateTimeUtils.getNowStrDate();

	/** Account P10-AC of bank 102 and bill name P10-BN. */
	public static void base() {
		DAO.executeBySql("merge into ele_untaxaccount (chr_id, chr_code, chr_name, account_no, account_name, bank_code,"
				+ " excbank_code, is_deleted, payorreceive) key (chr_id) values ('P10-AC', 'P10AC', '非税汇缴户', '6222100',"
				+ " '财政非税汇缴户', '102', '102', 0, 0)");
		DAO.executeBySql("merge into untax_billname (chr_id, chr_code, chr_name, bill_length, verify_length, is_deleted)"
				+ " key (chr_id) values ('P10-BN', 'P10', '银行缴款书', 8, 0, 0)");
	}

	/** Payment id of P03-IEN01 to P10-AC, one detail of money; printflag, payflag, incomestatus and bank_supply_flag as given. */
	public static void payment(String id, String billNo, String payer, int money, int printflag, int payflag,
			int incomestatus, int bankSupply) {
		base();
		DAO.executeBySql("delete from untax_collectiondetail where main_id = '" + id + "'");
		DAO.executeBySql("delete from untax_collection where chr_id = '" + id + "'");
		DAO.executeBySql("insert into untax_collection (chr_id, set_year, rg_code, billtype_id, bill_no, flow_bill_no, en_id,"
				+ " payer, makedate, receiverid, receiver, receiveraccount, receiverbank, isconsign, printflag, payflag,"
				+ " returnflag, eraseflag, lateflag, checkearne, incomestatus, bank_supply_flag, is_deleted, inputername,"
				+ " bank_indate, pm_id) values ('" + id + "', 2026, '000000', 'P10-BN', '" + billNo + "', '" + billNo
				+ "', 'P03-IEN01', '" + payer + "', '" + TODAY + "', 'P10-AC', '财政非税汇缴户', '6222100', '工商银行', 0, "
				+ printflag + ", " + payflag + ", 0, 0, 0, 0, " + incomestatus + ", " + bankSupply + ", 0, '管理员', '" + TODAY + "', 'P09-PM01')");
		DAO.executeBySql("insert into untax_collectiondetail (chr_id, main_id, incitemid, measure, chargenum, chargestandard,"
				+ " chargemoney, check_flag) values ('" + id + "-D', '" + id + "', 'P10-IT', '次', 1, " + money + ", " + money
				+ ", 0)");
		DAO.executeBySql("merge into untax_item (chr_id, set_year, chr_code, chr_name, is_deleted) key (chr_id)"
				+ " values ('P10-IT', 2026, 'P10IT', '银行代收项目', 0)");
	}
}

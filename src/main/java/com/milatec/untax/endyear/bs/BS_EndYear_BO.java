package com.milatec.untax.endyear.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.endyear.ibs.IBS_EndYear;
import com.milatec.untax.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BS_EndYear_BO implements IBS_EndYear {
	private GeneralDAO dao = null;

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	// ===== balances and carry-over (UI_EndYear_Main's balance side) =====
	// Each balance kind is the tab index of UI_EndYear_Main: 1 distribute, 2 putsale, 3 unit putsale,
	// 4 receive, 5 instore, 6 dispatch, 7 accredit print, 8 allow print, 9 finance instore.
	// The balance of a kind is the undeleted bill ranges (list rows) of last year's records in that
	// process, read from the last year's tables through the year-end link; carrying it over copies
	// them into this year's untax_billyearbalance (business = kind, set_year = this year).
	private static final String[] MAIN_TABLE = { null, "untax_0_billdistribute", "untax_0_billputsale",
			"untax_0_billputsale", "untax_billreceive", "untax_billinstore", "untax_billdispatch",
			"untax_billaccreditprint", "untax_billallowprint", "untax_billaccreditprint" };
	private static final String[] LIST_TABLE = { null, "untax_0_billdistribute_list", "untax_0_billputsale_list",
			"untax_0_billputsale_list", "untax_billreceive_list", "untax_billinstore_list", "untax_billdispatch_list",
			"untax_billaccreditprint_detail", "untax_billallowprint_detail", "untax_billaccreditprint_detail" };

	private static int setYear() {
		return Integer.parseInt(SessionUtil.getUserInfoContext().getSetYear());
	}

	/** The balance rows of a kind, filtered by bill type and income unit when given; params gets their values. */
	private String balanceSql(int kind, String billtype, String incomeunite, List params) throws Exception {
		String link = link();
		boolean print = kind >= 7;
		boolean hasUnit = kind <= 5;
		String billcol = print ? "d.billtype_id" : "d.untax_billname_id";
		String ien = hasUnit ? "m.en_id" : "null";
		String sql = "select d.chr_id src_id, m.chr_id main_id, m.billserial_no, " + billcol + " billkind, b.chr_name billname, "
				+ ien + " ien_id, e.chr_name ien_name, " + (kind == 4 ? "nvl(m.receiver, m.create_user)" : "m.create_user") + " user_id, "
				+ "m.rg_code region_id, " + (kind == 6 || kind == 8 ? "d.printery_id" : print ? "m.printery_id" : "null") + " printery_id, "
				+ "d.bgn_bill_no, d.end_bill_no, " + (print ? "d.print_num" : "d.store_num") + " bill_num"
				+ " from " + MAIN_TABLE[kind] + link + " m join " + LIST_TABLE[kind] + link + " d on d.main_id = m.chr_id"
				+ " left join untax_billname b on b.chr_id = " + billcol
				+ " left join ele_income_enterprise e on e.chr_id = " + ien
				+ " where nvl(m.is_deleted, 0) = 0 and nvl(d.is_deleted, 0) = 0 and m.set_year = ?";
		params.add(Integer.valueOf(setYear() - 1));
		if (kind == 1)
			sql += " and nvl(d.is_use_over, 0) = 0";
		else if (kind == 2)
			sql += " and nvl(b.chr_code, ' ') not like '003%'";
		else if (kind == 3)
			sql += " and b.chr_code like '003%'";
		else if (kind == 7)
			sql += " and nvl(d.is_finance, 0) = 0";
		else if (kind == 9)
			sql += " and d.is_finance = 1";
		if (billtype != null && !billtype.equals("")) {
			sql += " and " + billcol + " = ?";
			params.add(billtype);
		}
		if (hasUnit && incomeunite != null && !incomeunite.equals("")) {
			sql += " and m.en_id = ?";
			params.add(incomeunite);
		}
		return sql;
	}

	/** One page of a kind's balance rows; every row carries the count of all rows as countnum. */
	private List balancePage(int kind, int pageIndex, int pageRows, String billtype, String incomeunite) throws Exception {
		List params = new ArrayList();
		String sql = "select * from (select t.*, count(*) over() countnum, row_number() over(order by t.billserial_no, t.bgn_bill_no) recno from ("
				+ balanceSql(kind, billtype, incomeunite, params) + ") t) p where recno > ? and recno <= ?";
		params.add(Integer.valueOf(pageRows * (pageIndex - 1)));
		params.add(Integer.valueOf(pageRows * pageIndex));
		return dao.findBySql(sql, params.toArray());
	}

	/** Copies a kind's balance rows into this year's untax_billyearbalance; the number of rows copied. */
	private int carry(int kind) throws Exception {
		List params = new ArrayList();
		params.add(setYear() + "-" + kind + "-");
		params.add(Integer.valueOf(setYear()));
		params.add(Integer.valueOf(kind));
		String sql = "insert into untax_billyearbalance (chr_id, set_year, business, src_id, main_id, billserial_no, billkind, ien_id,"
				+ " user_id, region_id, printery_id, bgn_bill_no, end_bill_no, bill_num, is_transfer, create_date)"
				+ " select ? || t.src_id, ?, ?, t.src_id, t.main_id, t.billserial_no, t.billkind, t.ien_id, t.user_id, t.region_id,"
				+ " t.printery_id, t.bgn_bill_no, t.end_bill_no, t.bill_num, 0, to_char(sysdate, 'yyyy-mm-dd') from ("
				+ balanceSql(kind, null, null, params) + ") t";
		return dao.executeBySql(sql, params.toArray());
	}


	public List getDistributeBalanceResults(int yearcode, int refreshflag, String type, String bldtid, String filterStr) throws Exception {
		return balancePage(1, yearcode, refreshflag, bldtid, filterStr);
	}

	public List getPutsaleBalanceResults(int yearcode, int refreshflag, String type, String bldtid, String filterStr) throws Exception {
		return balancePage(2, yearcode, refreshflag, bldtid, filterStr);
	}

	public List getUnitPutsaleBalanceResults(int yearcode, int refreshflag, String type, String bldtid, String filterStr) throws Exception {
		return balancePage(3, yearcode, refreshflag, bldtid, filterStr);
	}

	public List getReceiveBalanceResults(int yearcode, int refreshflag, String type, String isself) throws Exception {
		return balancePage(4, yearcode, refreshflag, isself, null);
	}

	public List getInstoreBalanceResults(int yearcode,int refreshflag, String loadtype,String type) throws Exception {
		return balancePage(5, yearcode, refreshflag, type, null);
	}

	public List getDispatchBalanceResults(int yearcode,int refreshflag, String loadtype,String type) throws Exception {
		return balancePage(6, yearcode, refreshflag, type, null);
	}

	public List getAccreditprintBalanceResults(int yearcode, int refreshflag, String type, String bldtid) throws Exception {
		return balancePage(7, yearcode, refreshflag, bldtid, null);
	}

	public List getAllowprintBalanceResults(int yearcode, int refreshflag, String type, String bldttypeid) throws Exception {
		return balancePage(8, yearcode, refreshflag, bldttypeid, null);
	}

	public List getCzinstoreBalanceResults(int yearcode,int refreshflag, String loadtype,String type) throws Exception {
		return balancePage(9, yearcode, refreshflag, type, null);
	}

	public void saveDblinkString(String dblinkString) throws Exception {
		dao.executeBySql("insert into sys_userpara (chr_code, chr_name, chr_value) values ('untax_endyear_dblink', '年结数据库链接', ?)",
				new Object[] { dblinkString });
	}

	/** Carries over every kind that is not carried over yet this year and has a balance. */
	public void saveBusiness() throws Exception {
		for (int kind = 1; kind <= 9; kind++) {
			if (!is_BalanceOver(kind))
				carry(kind);
		}
	}

	/** The year-end link name (user parameter untax_endyear_dblink), "" when none is set. */
	public String searchDblinkString() throws Exception {
		List list = dao.findBySql("select chr_value from sys_userpara where chr_code = 'untax_endyear_dblink'");
		if (list.size() == 0 || ((XMLData) list.get(0)).get("chr_value") == null)
			return "";
		return ((XMLData) list.get(0)).get("chr_value").toString();
	}

	public void updateDblinkString(String dblinkString) throws Exception {
		dao.executeBySql("update sys_userpara set chr_value = ? where chr_code = 'untax_endyear_dblink'", new Object[] { dblinkString });
	}

	public void carryDistributeBalanceOver(String yearcode) throws Exception {
		carry(1);
	}

	public void carryPutsaleBalanceOver(String yearcode) throws Exception {
		carry(2);
	}

	public void carryUnitPutsaleBalanceOver(String yearcode) throws Exception {
		carry(3);
	}

	public void carryReceiveBalanceOver(String yearcode) throws Exception {
		carry(4);
	}

	public void carryInstoreBalanceOver(String yearcode) throws Exception {
		carry(5);
	}

	public void carryDispatchBalanceOver(String yearcode) throws Exception {
		carry(6);
	}

	public void carryAccreditprintBalanceOver(String yearcode) throws Exception {
		carry(7);
	}

	public void carryAllowprintBalanceOver(String yearcode) throws Exception {
		carry(8);
	}

	public void carryCzinstoreBalanceOver(String yearcode) throws Exception {
		carry(9);
	}

	/** Whether this kind's balance has been carried over into this year. */
	public boolean is_BalanceOver(int business) throws Exception {
		return dao.findBySql("select chr_id from untax_billyearbalance where business = ? and set_year = ?",
				new Object[] { Integer.valueOf(business), Integer.valueOf(setYear()) }).size() > 0;
	}

	/** This year's carried-over balance of a kind, one row per bill type, unit, user, region and printery. */
	public List getOverBalanceResults(int yearcode,String bldtid,String type,String filterStr) throws Exception {
		List params = new ArrayList();
		params.add(Integer.valueOf(yearcode));
		params.add(Integer.valueOf(setYear()));
		String sql = "select o.billkind, b.chr_name billname, o.ien_id, e.chr_name ien_name, o.user_id, o.region_id, o.printery_id,"
				+ " count(*) range_num, sum(o.bill_num) bill_num from untax_billyearbalance o"
				+ " left join untax_billname b on b.chr_id = o.billkind left join ele_income_enterprise e on e.chr_id = o.ien_id"
				+ " where o.business = ? and o.set_year = ?";
		if (type != null && !type.equals("")) {
			sql += " and o.billkind = ?";
			params.add(type);
		}
		if (filterStr != null && !filterStr.equals("")) {
			sql += " and o.ien_id = ?";
			params.add(filterStr);
		}
		sql += " group by o.billkind, b.chr_name, o.ien_id, e.chr_name, o.user_id, o.region_id, o.printery_id order by o.billkind, o.ien_id";
		return dao.findBySql(sql, params.toArray());
	}

	// ===== year transfer (new-year data, modules, UI_NewEndYear_Main) =====
	// The next-year step of UI_EndYear_Main makes this year's records of a kind from its carried-over
	// balance (untax_billyearbalance): one main record per last year's record (main_id), copied through
	// the year-end link with a new id, its ranges as list rows; new_main_id ties the balance rows to the
	// record made, is_transfer = 1 once the step is through (updateBillYearBalanceDatas).
	private static final String[] AREA_TABLE = { null, null, null, null, "untax_billreceive_area", "untax_billinstore_area",
			"untax_billdispatch_area", "untax_billaccreditprint_area", null, "untax_billaccreditprint_area" };

	private static final String NEW_YEAR_REMARK = "上年结转";

	private String link() throws Exception {
		String link = searchDblinkString();
		return "".equals(link) ? "" : "@" + link;
	}

	/** Inserts a row given as column -> value into table (columns without a value are left out). */
	private void insertRow(String table, XMLData row) {
		StringBuffer cols = new StringBuffer(), marks = new StringBuffer();
		List values = new ArrayList();
		for (Iterator it = row.keySet().iterator(); it.hasNext();) {
			String col = it.next().toString();
			if (row.get(col) == null || !col.matches("[a-z_][a-z0-9_]*"))
				continue;
			cols.append(values.isEmpty() ? "" : ", ").append(col);
			marks.append(values.isEmpty() ? "?" : ", ?");
			values.add(row.get(col));
		}
		dao.executeBySql("insert into " + table + " (" + cols + ") values (" + marks + ")", values.toArray());
	}

	/** Last year's row of table with this id (through the link), or an empty row. */
	private XMLData lastYearRow(String table, Object chrId) throws Exception {
		List rows = dao.findBySql("select * from " + table + link() + " where chr_id = ?", new Object[] { chrId });
		return rows.isEmpty() ? new XMLData() : (XMLData) rows.get(0);
	}

	public List getAllModules(String wt_num) throws Exception {
		// The modules of a bill process have codes beginning with its workflow number (400009 distribute, ...).
		return dao.findBySql("select module_id, module_code, module_name from sys_module where module_code like ? order by module_code",
				new Object[] { (wt_num == null ? "" : wt_num) + "%" });
	}

	public List getAllRoles() throws Exception {
		return dao.findBySql("select role_id, role_code, role_name from sys_role order by role_code");
	}

	/**
	 * The carried-over ranges of one row of a kind's summary list (getOverBalanceResults): UI_EndYear_Main
	 * passes the row's billkind, ien_id, user_id, printery_id and region_id (empty when the tab does not
	 * group by it) and the tab's kind last.
	 */
	public List findDataListByName(String billkind, String ienId, String userId, String printeryId, String regionId, int business) throws Exception {
		List params = new ArrayList();
		params.add(Integer.valueOf(business));
		params.add(Integer.valueOf(setYear()));
		String sql = "select o.billserial_no, b.chr_name billname, o.bgn_bill_no, o.end_bill_no, o.bill_num, e.chr_name ien_name,"
				+ " o.user_id, o.region_id, o.printery_id from untax_billyearbalance o left join untax_billname b on b.chr_id = o.billkind"
				+ " left join ele_income_enterprise e on e.chr_id = o.ien_id where o.business = ? and o.set_year = ?";
		String[] columns = { "o.billkind", "o.ien_id", "o.user_id", "o.printery_id", "o.region_id" };
		String[] values = { billkind, ienId, userId, printeryId, regionId };
		for (int i = 0; i < columns.length; i++) {
			if (values[i] != null && !values[i].equals("")) {
				sql += " and " + columns[i] + " = ?";
				params.add(values[i]);
			}
		}
		return dao.findBySql(sql + " order by o.billserial_no, o.bgn_bill_no", params.toArray());
	}

	/** findDataListByName for the putsale and unit putsale tabs (kinds 2 and 3). */
	public List findDataListByNameForPutSaleAndUnit(String billkind, String ienId, String userId, String printeryId, String regionId, int business) throws Exception {
		return findDataListByName(billkind, ienId, userId, printeryId, regionId, business);
	}

	/**
	 * Makes this year's records of kind from its carried-over balance. 2 when the kind is not carried
	 * over, 0 when its balance is already in this year's records, 1 when records were made.
	 */
	public int insertNewYearDatas(int kind, String moduleId) throws Exception {
		if (!is_BalanceOver(kind))
			return 2;
		Object[] p = { Integer.valueOf(kind), Integer.valueOf(setYear()) };
		List ranges = dao.findBySql("select * from untax_billyearbalance where business = ? and set_year = ? and nvl(is_transfer, 0) = 0"
				+ " and new_main_id is null order by main_id, bgn_bill_no", p);
		if (ranges.isEmpty())
			return 0;
		boolean print = kind >= 7;
		String now = DateTimeUtils.getNowStrTime();
		String mainId = null, newMainId = null;
		for (int i = 0; i < ranges.size(); i++) {
			XMLData range = (XMLData) ranges.get(i);
			if (!range.get("main_id").equals(mainId)) {
				mainId = (String) range.get("main_id");
				newMainId = UUIDRandom.generate();
				XMLData main = lastYearRow(MAIN_TABLE[kind], mainId);
				if (main.get("chr_id") == null) {
					main.put("billserial_no", range.get("billserial_no"));
					main.put("rg_code", range.get("region_id"));
				}
				main.put("chr_id", newMainId);
				main.put("set_year", String.valueOf(setYear()));
				main.put("create_date", now);
				main.put("latest_op_date", now);
				main.put("is_deleted", "0");
				main.put("remark", NEW_YEAR_REMARK);
				insertRow(MAIN_TABLE[kind], main);
				dao.executeBySql("update untax_billyearbalance set new_main_id = ? where business = ? and set_year = ? and main_id = ?"
						+ " and nvl(is_transfer, 0) = 0", new Object[] { newMainId, p[0], p[1], mainId });
			}
			XMLData row = lastYearRow(LIST_TABLE[kind], range.get("src_id"));
			row.put("chr_id", UUIDRandom.generate());
			row.put("main_id", newMainId);
			row.put(print ? "billtype_id" : "untax_billname_id", thisYearId("untax_billname", range.get("billkind")));
			row.put("bgn_bill_no", range.get("bgn_bill_no"));
			row.put("end_bill_no", range.get("end_bill_no"));
			row.put(print ? "print_num" : "store_num", range.get("bill_num"));
			row.put("is_deleted", "0");
			insertRow(LIST_TABLE[kind], row);
		}
		return 1;
	}

	/** The records of table made by the next-year step and not through it yet (year: this year when empty). */
	public List getMainTableChrId(String table, String year) throws Exception {
		StringBuffer kinds = new StringBuffer();
		for (int kind = 1; kind < MAIN_TABLE.length; kind++)
			if (MAIN_TABLE[kind].equalsIgnoreCase(table))
				kinds.append(kinds.length() == 0 ? "" : ", ").append(kind);
		if (kinds.length() == 0)
			throw new Exception("没有年结业务表：" + table);
		return dao.findBySql("select distinct y.new_main_id chr_id from untax_billyearbalance y where y.business in (" + kinds
				+ ") and y.set_year = ? and nvl(y.is_transfer, 0) = 0 and y.new_main_id is not null",
				new Object[] { year == null || year.equals("") ? Integer.valueOf(setYear()) : Integer.valueOf(year) });
	}

	/** As getMainTableChrId for the putsale records; condition (" and d.chr_code ...") is on the bill form d. */
	public List getPutSaleMainTableChrId(String condition) throws Exception {
		return dao.findBySql("select distinct y.new_main_id chr_id from untax_billyearbalance y left join untax_billname d on d.chr_id = y.billkind"
				+ " where y.business in (2, 3) and y.set_year = ? and nvl(y.is_transfer, 0) = 0 and y.new_main_id is not null" + condition,
				new Object[] { Integer.valueOf(setYear()) });
	}

	/** Moves a record made for this year through the module's workflow (the callers hand INPUT, then NEXT). */
	private void workflow(String chrId, String moduleId, String actionType, String operationName, String tableName,
			String tableNameList) throws Exception {
		FVoucherDTO dto = new FVoucherDTO();
		dto.setVou_id(chrId);
		List vouchers = new ArrayList();
		vouchers.add(dto);
		IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
		workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil.getUserInfoContext().getRoleID(), actionType, operationName,
				DateTimeUtils.getNowStrDate(), "", tableName, tableNameList, vouchers, false, false, false);
	}

	public void add(String chrId, String moduleId, String actionType, String operationName, String tableName, String tableNameList) throws Exception {
		workflow(chrId, moduleId, actionType, operationName, tableName, tableNameList);
	}

	/** A carried record is done: it takes the module's forward steps until its flow has ended. */
	public void audit(String chrId, String moduleId, String actionType, String operationName, String tableName, String tableNameList) throws Exception {
		do
			workflow(chrId, moduleId, actionType, operationName, tableName, tableNameList);
		while (!dao.findBySql("select 1 from sys_wf_current_tasks where entity_id = ?", new Object[] { chrId }).isEmpty());
	}

	/**
	 * The usable ranges (area rows) of the records made for this year: 4 receive, 5 instore, 6 dispatch,
	 * 7 accredit print; 8 is what the finance instore tab (kind 9) hands: its ranges are accredit print ranges.
	 */
	public void insertAreaDatas(int code) throws Exception {
		int kind = code == 8 ? 9 : code;
		String area = AREA_TABLE[kind];
		boolean unit = !area.equals("untax_billaccreditprint_area");
		dao.executeBySql("insert into " + area + " (chr_id, rg_code, billtype_id, bgn_bill_no, end_bill_no, main_id, is_used, is_deleted,"
				+ (unit ? " en_id, user_id," : "") + " printery_id) select y.chr_id, y.region_id, nvl((select t.chr_id from untax_billname t join untax_billname"
				+ link() + " l on l.chr_code = t.chr_code where l.chr_id = y.billkind and t.set_year = y.set_year), y.billkind), y.bgn_bill_no, y.end_bill_no,"
				+ " y.new_main_id, 0, 0," + (unit ? " y.ien_id, y.user_id," : "") + " y.printery_id from untax_billyearbalance y"
				+ " where y.business = ? and y.set_year = ? and nvl(y.is_transfer, 0) = 0 and y.new_main_id is not null"
				+ " and not exists (select 1 from " + area + " a where a.chr_id = y.chr_id)",
				new Object[] { Integer.valueOf(kind), Integer.valueOf(setYear()) });
	}

	/** A failed next-year step of kind: takes out the records, ranges and workflow rows it made. */
	public void deleteMainAndDetailTableDatas(int kind) {
		try {
			String made = "select new_main_id from untax_billyearbalance where business = ? and set_year = ? and nvl(is_transfer, 0) = 0";
			Object[] p = { Integer.valueOf(kind), Integer.valueOf(setYear()) };
			if (AREA_TABLE[kind] != null)
				dao.executeBySql("delete from " + AREA_TABLE[kind] + " where main_id in (" + made + ")", p);
			dao.executeBySql("delete from " + LIST_TABLE[kind] + " where main_id in (" + made + ")", p);
			dao.executeBySql("delete from sys_wf_current_tasks where entity_id in (" + made + ")", p);
			dao.executeBySql("delete from sys_wf_end_tasks where entity_id in (" + made + ")", p);
			dao.executeBySql("delete from " + MAIN_TABLE[kind] + " where chr_id in (" + made + ")", p);
			dao.executeBySql("update untax_billyearbalance set new_main_id = null where business = ? and set_year = ? and nvl(is_transfer, 0) = 0", p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The next-year step of kind is through: its balance rows are marked transferred. */
	public void updateBillYearBalanceDatas(String startndcode, String endndcode, String subsysFlag, String tableFlag, String modelFlag, String operName, String chrId, int kind) throws Exception {
		dao.executeBySql("update untax_billyearbalance set is_transfer = 1 where business = ? and set_year = ? and new_main_id is not null",
				new Object[] { Integer.valueOf(kind), Integer.valueOf(setYear()) });
	}

	/** The bill process (workflow number, UI_EndYear_Main.balance2nextyear) of each kind. */
	private static final String[] KIND_FLOW = { null, "400009", "400008", "400008", "400007", "400006", "400004", "400003", "400002", "400003" };

	/** Last year's rows of a coded base table that this year lacks (by chr_code), copied into this year. */
	private void copyBaseRows(String table, String refTable, String refColumn) throws Exception {
		int year = setYear();
		List rows = dao.findBySql("select * from " + table + link() + " l where l.set_year = ? and not exists (select 1 from " + table
				+ " t where t.set_year = ? and t.chr_code = l.chr_code) order by l.chr_code",
				new Object[] { Integer.valueOf(year - 1), Integer.valueOf(year) });
		for (int i = 0; i < rows.size(); i++) {
			XMLData row = (XMLData) rows.get(i);
			row.put("chr_id", UUIDRandom.generate());
			row.put("set_year", String.valueOf(year));
			row.put("parent_id", thisYearId(table, row.get("parent_id")));
			if (refTable != null)
				row.put(refColumn, thisYearId(refTable, row.get(refColumn)));
			insertRow(table, row);
		}
	}

	/** This year's id of the row whose code is that of last year's row oldId (oldId when there is none). */
	private Object thisYearId(String table, Object oldId) throws Exception {
		if (oldId == null)
			return null;
		List rows = dao.findBySql("select t.chr_id from " + table + " t join " + table + link() + " l on l.chr_code = t.chr_code"
				+ " where l.chr_id = ? and t.set_year = ?", new Object[] { oldId, Integer.valueOf(setYear()) });
		return rows.isEmpty() ? oldId : ((XMLData) rows.get(0)).get("chr_id");
	}

	/** The next-year step of one kind, as UI_EndYear_Main.billInfoBalance runs it, in the kind's process module. */
	private void transferKind(int kind) throws Exception {
		List modules = getAllModules(KIND_FLOW[kind]);
		String moduleId = modules.isEmpty() ? "" : (String) ((XMLData) modules.get(0)).get("module_id");
		try {
			if (insertNewYearDatas(kind, moduleId) != 1)
				return;
			String table = MAIN_TABLE[kind].toUpperCase();
			List made = dao.findBySql("select distinct new_main_id chr_id from untax_billyearbalance where business = ? and set_year = ?"
					+ " and nvl(is_transfer, 0) = 0 and new_main_id is not null", new Object[] { Integer.valueOf(kind), Integer.valueOf(setYear()) });
			for (int i = 0; kind != 7 && kind != 9 && i < made.size(); i++) {
				String chrId = (String) ((XMLData) made.get(i)).get("chr_id");
				add(chrId, moduleId, "INPUT", "新增", table, table);
				audit(chrId, moduleId, "NEXT", "确认", table, table);
			}
			if (AREA_TABLE[kind] != null)
				insertAreaDatas(kind == 9 ? 8 : kind);
			updateBillYearBalanceDatas("", "", "", "", "", "", "", kind);
		} catch (Exception e) {
			deleteMainAndDetailTableDatas(kind);
			throw e;
		}
	}

	/**
	 * The new-year transfer of UI_NewEndYear_Main, run in the new year with last year's tables through
	 * the year-end link: base data (last year's bill forms and prices this year lacks), bill data (the
	 * balances of every kind not carried over yet, as saveBusiness) and business data (this year's bill
	 * records made from the carried balances, each kind as the next-year step of UI_EndYear_Main).
	 * false, with the cause in the log, when no link is set or a step fails.
	 */
	public boolean newEndYearTransfer(boolean baseData, boolean billData, boolean businessData) throws Exception {
		if ("".equals(searchDblinkString())) {
			Log.error("年结数据库链接（untax_endyear_dblink）未设置，不能结转");
			return false;
		}
		try {
			if (baseData) {
				copyBaseRows("untax_billname", null, null);
				copyBaseRows("untax_billprice", "untax_billname", "billtype_id");
			}
			if (billData)
				saveBusiness();
			for (int kind = 1; businessData && kind < MAIN_TABLE.length; kind++)
				transferKind(kind);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("新年度结转失败：" + e.getMessage());
			return false;
		}
	}
}

/*
 * Manages unit purchase-permit records in UNTAX_BILLRECEIVEBOOK: registration, editing, loss
 * reporting and its reversal, reissue, audit and unaudit, print-position changes, paged listing,
 * and a few lookups on the permit style table ele_untaxreceivebook. Every operation builds SQL
 * text by concatenating values passed through escape and runs it on the injected GeneralDAO, so
 * setDao must be called before any method. The record lifecycle spans several methods:
 * registration and reissue create rows in status 0, reportLossBook moves status 0 to 1,
 * findLossBook moves 1 back to 0, and status 2 marks a print reset. Before writing a normal
 * record, the methods check three things: no other status-0 row with the same book_id and unit, no
 * repeated book_no within a book_id, and at most one status-0 sale-type and one settlement-type
 * permit per unit, where the type comes from the style's use_type. Most methods print the SQL and
 * stack trace on failure and rethrow the original exception.
 */
package com.milatec.untax.billreceivebookmanage.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveBook;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BS_BillReceiveBook_BO implements IBS_BillReceiveBook {
    /**
     * Shared by every method for all reads (findBySql, which returns rows as XMLData) and writes
     * (executeBySql); it is only assigned through setDao, so it is null until injected.
     */
    private GeneralDAO dao;
    public BS_BillReceiveBook_BO() {
    }

    public GeneralDAO getDao() {
        return dao;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil. String.valueOf turns a null argument into the four-letter text null, not an
     * SQL NULL.
     */
    private static String escape(Object value) {
        return String.valueOf(value).replaceAll("'", "''");
    }

    /**
     * Inserts a new permit record for a unit after the duplicate and use_type checks pass; any
     * failed check throws before anything is written.
     */
    public void saveReceiveBook(XMLData xmldata) throws Exception {

        try {

            XMLData bookInfo = xmldata;
            //领购证信息
            String book_No = (String) xmldata.get("Book_No"); //领购证编号
            String en_Id = (String) xmldata.get("En_Id"); //单位
            String billName_Id = (String) xmldata.get("billname_id"); //票种

            //系统信息
            String status = "0"; //状态 0 挂失 1
            // Region, year and user come from the session context, not from the submitted data, so
            // the caller cannot set them.
            String RG_CODE = SessionUtil.getUserInfoContext().getCurrRegion(); //地区
            int IS_RENEW = 0; //补办
            String year = SessionUtil.getUserInfoContext().getSetYear(); //年度
            // apply_date is taken from the form, while the create and modify dates below both use
            // the server time from getLastVerTime.
            String currentDate = (String) bookInfo.get("apply_date"); //领购日期
            String currentTime = DateTimeUtils.getLastVerTime(); //修改日期
            String user_ID = SessionUtil.getUserInfoContext().getUserID(); //修改人
            String book_id = (String) bookInfo.get("book_id"); //领购证ID
            String remark = Util.UIValueToDBValue(bookInfo.get("remark"), ""); //描述问题
            String sql = "";

            //验证领购证存在性
            List lstDb = getFrozeRenewData(book_id, en_Id);
            // The two-argument overload passes an empty eject_id, so every status-0 row with this
            // book_id and unit counts, and a single existing row blocks registration.
            if (lstDb != null && lstDb.size() > 0) {
                throw new Exception("领购证登记失败！[该单位此类领购证已经存在,不允许领取多个]");
            }

            //领购证编号不允许重复
            sql =
                    "select null from untax_billreceivebook \n" + "where book_id='" +
                    escape(xmldata.get("book_id")) + "' and book_no='" + escape(book_No) + "'";
            // book_no only has to be unique within its book_id; the same number under a different
            // book_id passes. The check also counts lost and reset rows because it has no status
            // filter.
            lstDb = dao.findBySql(sql);
            if (lstDb != null && lstDb.size() > 0) {
                throw new Exception("领购证登记失败！[领购证编号不允许重复]");
            }

            // getUntaxBook throws unless exactly one style row exists for book_id, so an unknown
            // style stops registration here.
            XMLData bookData = getUntaxBook(book_id); //取得领购证
            String use_type = (String) bookData.get("use_type");
            //领购证使用类型检查
            //发售类型领购证检查
            if (use_type.equals("1")) { //专用于发售领购证的检查
                // Joins to the style table so that permits of any book_id count, as long as their
                // style has use_type 1 and the row has status 0. With one normal sale-type permit
                // already on file for the unit, a second is refused.
                sql = " select null from untax_billreceivebook a, ele_untaxreceivebook b\n" +
                      " where a.book_id = b.chr_id " + " and a.status = 0 " +
                      " and b.use_type = 1\n" + " and a.en_id='" + escape(en_Id) + "'";
                lstDb = dao.findBySql(sql);
                if (lstDb != null && lstDb.size() > 0) {
                    throw new Exception("领购证登记失败！[一个单位只能有一个用来发售的领购证]");
                }
            }
            //结报类型领购证检查
            if (use_type.equals("2")) { //专用于结报领购证的检查
                // Same rule as the use_type 1 check, applied to use_type 2; a unit may hold one of
                // each type at the same time.
                sql = " select null from untax_billreceivebook a, ele_untaxreceivebook b\n" +
                      " where a.book_id = b.chr_id " + " and a.status = 0 " +
                      " and b.use_type = 2\n" + " and a.en_id='" + escape(en_Id) + "'";
                lstDb = dao.findBySql(sql);
                if (lstDb != null && lstDb.size() > 0) {
                    throw new Exception("领购证登记失败！[一个单位只能有一个用来结报的领购证]");
                }
            }


            // Writes status '0', IS_RENEW 0 and ISEND 0, so a new record starts normal, not
            // reissued and unaudited; chr_id comes from the newid expression in the SQL.
            // CREATE_DATE and LATEST_OP_DATE both get currentTime.
            sql =
                    "insert into UNTAX_BILLRECEIVEBOOK " +
                    "(chr_id," //.1.guid
                    + "RG_CODE," //.2.地区 CHR_ID
                    + "EN_ID," //.3.单位 CHR_ID
                    + "APPLY_DATE," //.4.领取日期
                    + "BOOK_NO," //.5.编号
                    + "CREATE_DATE," //.6.创建时间
                    + "LATEST_OP_DATE," //.7.修改时间
                    + "CREATE_USER," //.8.创建者 CHR_ID
                    + "  STATUS," //.9. 状态 0 挂失 1
                    + "SET_YEAR," //.10.年度
                    + "IS_RENEW," //.11.补办
                    + "ISEND," //.12.是否结束
                    + "BILLNAME_ID," //.13.票种ID  CHR_ID
                    + " book_id," //领购证ID
                    + "remark)" //描述问题
                    + "values (newid," +
                    "'" + escape(RG_CODE) + "', " +
                    "'" + escape(en_Id) + "', " + "'" + escape(currentDate) + "', " + "'" +
                    escape(book_No) + "', " +
                    "'" + escape(currentTime) + "', " + "'" + escape(currentTime) + "', " +
                    "'" + escape(user_ID) + "' " +
                    ", '" + status + "', " + "'" + escape(year) + "', " + IS_RENEW +
                    ",  " +
                    "0" + ", " + "'" + escape(billName_Id) + "'," + "'" + escape(book_id) +
                    "'," + "'" + escape(remark) + "'" +
                    ")";
            dao.executeBySql(sql);

        } catch (Exception e1) {
            // The stack trace is printed and the same exception rethrown, so callers still see the
            // check message.
            e1.printStackTrace();
            throw e1;
        }
    }

    /**
     * Sends the selected records through the workflow service as one batch, then marks them
     * finished in UNTAX_BILLRECEIVEBOOK. Each list element must be an XMLData with a chr_id.
     */
    public void audit(List list, String moduleId, String type, String typeName,
                      String tableName, String tableNameList) throws Exception {
        List dtoList = new ArrayList();
        String sql = new String();
        try {
            // Each record becomes one FVoucherDTO whose vou_id is the record's chr_id; the
            // workflow service identifies the vouchers by this id.
            if (list != null && list.size() > 0) //一对多审核
            {
                for (int i = 0; i < list.size(); i++) {
                    FVoucherDTO dto = new FVoucherDTO();
                    XMLData data = (XMLData) list.get(i);
                    dto.setVou_id(data.get("chr_id").toString());
                    dtoList.add(dto);
                }
            }
            // The workflow service is looked up by bean name on every call, not injected like dao.
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean(
                    "sys.workFlowService");
            // Passes the current role, today's date, the table names and the DTO batch; the three
            // trailing false flags are passed as they stand.
            workFlow.doBatchAllProcessReturnObj(moduleId,
                                                SessionUtil.getUserInfoContext().
                                                getRoleID(), type, typeName,
                                                DateTimeUtils.getNowStrDate(),
                                                "", tableName, tableNameList,
                                                dtoList, false, false, false);
            for (int i = 0; i < list.size(); i++) {
                XMLData bookdata = (XMLData) list.get(i);
                String chr_id = (String) bookdata.get("chr_id");
                // The workflow is asked, per chr_id and with the table name in upper case, whether
                // the record has reached its end; isend=1 is written only for records where isEnd
                // returns false. The update runs after the batch call, so it sees the state the
                // batch produced.
                if (workFlow.isEnd(tableName.toUpperCase(),
                                   bookdata.get("chr_id").toString()) == false) {

                    //未到最终状态
                    sql = "update UNTAX_BILLRECEIVEBOOK set isend=1 " +
                          "where chr_id='" + escape(chr_id) +
                          "'";
                    System.out.println(sql);
                    dao.executeBySql(sql);
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }
    }

    /**
     * Returns one page of permit rows visible to the current user, joined to the unit and
     * bill-name tables. isend and status must be non-null because equals is called on them.
     */
    public List getAllReceiveBook(XMLData xmlWhere) throws Exception {
        String user_ID = SessionUtil.getUserInfoContext().getUserID(); //用户ID

        String en_id = (String) xmlWhere.get("en_id"); //单位ID
        String isend = (String) xmlWhere.get("isend"); //是否审核，2为全部
        String status = (String) xmlWhere.get("status"); //状态，3为全部
        // Both values are parsed from their string form; a missing key fails here with a
        // NullPointerException, and non-numeric text fails with NumberFormatException.
        int pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        int pageRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        String sql = "";
        try {
            // With a constant window order every row is a peer of every other, so countnum carries
            // the total number of matching rows on each row, which a caller can use for the page
            // count.
            sql =
                    "select count(*) over(order by 1) countnum, book.chr_id, book.book_no," +
                    "book.status, book.is_renew," +
                    "book.old_book_no," + //原领购证号
                    " book.rg_code," +
                    "book.en_id, ien.chr_code ien_code ," +
                    "ien.chr_name ien_name," +
                    "book.book_id," + //领购的票据ID
                    "book.billname_id, bill.chr_code bill_code," +
                    "bill.chr_name billname," +
                    "book.print_pos, book.isend " +
                    "from UNTAX_BILLRECEIVEBOOK book, ele_income_enterprise ien, untax_billname bill where book.en_id=ien.chr_id " +
                    "and book.billname_id=bill.chr_id";

            // The sentinel 2 means no isend filter; any other value is matched as text.
            if (!isend.equals("2")) {
                sql = sql + " and isend='" + escape(isend) + "'";
            }
            // The sentinel 3 means no status filter, e.g. status 1 lists only lost permits.
            if (!status.equals("3")) {
                sql = sql + " and status='" + escape(status) + "'";
            }
            // Both branches restrict the result to units linked to the current user in
            // untax_ienusermanage; a non-null en_id narrows it further to that single unit.
            if (en_id != null) {
                sql = sql + " and book.en_id='" + escape(en_id) + "'";

                //仅限当前用户可管理的单位
                sql =
                        sql +
                        " and exists (select null from untax_ienusermanage where ien_id=book.en_id and user_id='" +
                        escape(user_ID) + "')";
            } else if (en_id == null) {
                //仅限当前用户可管理的单位
                sql = sql +
                      " and exists (select null from untax_ienusermanage where ien_id=book.en_id and user_id='" +
                      escape(user_ID) + "')";
            }
            // Rows are sorted by book_no in the innermost query and numbered with rownum in the
            // middle one, so the numbers follow the sort order. For pageIndex 3 and pageRows 20
            // the outer filter keeps id > 40 and id <= 60, rows 41 to 60.
            sql = "select p.* from (select q.*, rownum as id from (" + sql + " order by book.book_no" +
                  " ) q)" + " p" + " where p.id>" +
                  ((pageIndex - 1) * pageRows) + " and p.id<=" +
                  pageIndex * pageRows;

            System.out.println(sql);
            return dao.findBySql(sql);

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }
    }

    //对领购证单个进行删除、挂失、打印清零
    public void updateReceiveBook(String chr_id, String status) throws Exception {
        String sql = "";
        try {
            // Each action string selects one statement: delete removes the row, reportloss sets
            // status 1, and eraseprint sets status 2. The reportloss branch does not check the
            // current status, unlike reportLossBook.
            if (status.equals("delete")) {
                sql = "delete UNTAX_BILLRECEIVEBOOK where chr_id='" + escape(chr_id) +
                      "'";
            }
            if (status.equals("reportloss")) {
                sql = "update UNTAX_BILLRECEIVEBOOK set STATUS=1 where chr_id='" +
                      escape(chr_id) + "'";
            }
            if (status.equals("eraseprint")) //打印清零，状态为结束
            {
                sql = "update UNTAX_BILLRECEIVEBOOK set status=2 where chr_id='" +
                      escape(chr_id) + "'";
            }
            System.out.println(sql);
            dao.executeBySql(sql);

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }
    }

    //取得选中的单条记录
    public List getSingleData(String chr_id) throws Exception {
        String sql = "";
        try {
            // Returns every column of the record with this chr_id, as a list that is empty when
            // none matches; callers such as findLossBook and renewBookData read element 0 without
            // checking.
            sql = "select * from UNTAX_BILLRECEIVEBOOK where chr_id='" + escape(chr_id) +
                  "'";
            System.out.print(sql);
            return dao.findBySql(sql);

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }
    }

    //对于正常(状态=0)领购证判断其是否存在多张
    public List getFrozeRenewData(String book_id,String en_id) {
        // Delegates with an empty exclusion id, so no row is left out of the count.
        return getFrozeRenewData(book_id,en_id,"");
    }

    //对于正常(状态=0)领购证判断其是否存在多张(不包括自身)
    public List getFrozeRenewData(String book_id, String en_id, String eject_id) {
        try {
            // Lists status-0 rows with this book_id and unit. A non-null result means another
            // normal permit of the same style exists. DAO failures are wrapped in a
            // RuntimeException, so this method declares no checked exception.
            String sql =
                    "select chr_id from UNTAX_BILLRECEIVEBOOK where book_id='" +
                    escape(book_id)
                    + "' and en_id='" + escape(en_id)+"' and status=0";
            // An empty eject_id adds no exclusion; otherwise that row is skipped so a record being
            // edited does not count against itself. A null eject_id throws a NullPointerException
            // here.
            if (!eject_id.equals("")) {
                sql = sql + " and chr_id<>'" + escape(eject_id) + "'";
            }
            return dao.findBySql(sql);
        } catch (Exception e1) {
            e1.printStackTrace();
            throw new RuntimeException(e1);
        }
    }

    //对单记录进行保存编辑
    public void updateSaveBookData(XMLData xmldata) throws Exception {
        // Updates an existing record with the same checks as registration, each one excluding the
        // record itself by chr_id.
        String book_id = (String) xmldata.get("book_id"); //领购证类别ID

        String book_No = (String) xmldata.get("Book_No"); //领购证编号
        String en_Id = (String) xmldata.get("En_Id"); //单位ID
        String billName_Id = (String) xmldata.get("billname_id"); //票种ID
        // Unlike saveReceiveBook, the modify date here comes from getNowStrDate, and apply_date,
        // status and year are left unchanged.
        String currentDate = DateTimeUtils.getNowStrDate(); //修改时间
        String user_ID = SessionUtil.getUserInfoContext().getUserID(); //修改人ID
        String chr_id = (String) xmldata.get("chr_id"); //chr_id
        String remark = (String) xmldata.get("remark"); //描述问题

        String sql = new String();
        try {
            //验证领购证存在性（不包括自身）
            List lstDb = getFrozeRenewData(book_id, en_Id, chr_id);
            // Passing chr_id as the exclusion lets a record keep its own book_id and unit while
            // still blocking a second status-0 row.
            if (lstDb != null && lstDb.size() > 0) {
                throw new Exception("领购证修改失败！[该单位此类领购证已经存在,不允许领取多个]");
            }
            //领购证编号不允许重复
            sql =
                    "select null from untax_billreceivebook \n" + "where book_id='" +
                    escape(xmldata.get("book_id")) + "' and book_no='" + escape(book_No) + "'" +
                    " and chr_id<>'" + escape(chr_id) + "'";
            // Only other rows with the same book_id and book_no count, so saving without changing
            // the number passes.
            lstDb = dao.findBySql(sql);
            if (lstDb != null && lstDb.size() > 0) {
                throw new Exception("领购证修改失败！[领购证编号不允许重复]");
            }
            //领购证使用类型检查
            //发售类型领购证检查
            XMLData bookData = getUntaxBook(book_id); //取得领购证
            // use_type is compared with equals on the value from the style row, so a null use_type
            // throws a NullPointerException instead of skipping both checks.
            if (bookData.get("use_type").equals("1")) { //专用于发售领购证的检查
                sql = " select null from untax_billreceivebook a, ele_untaxreceivebook b\n" +
                      " where a.book_id = b.chr_id " + " and a.status = 0 " +
                      " and b.use_type = 1\n" + " and a.en_id='" + escape(en_Id) +
                      "' and a.chr_id<>'" + escape(chr_id) + "'";
                lstDb = dao.findBySql(sql);
                if (lstDb != null && lstDb.size() > 0) {
                    throw new Exception("领购证登记失败！[一个单位只能有一个用来发售的领购证]");
                }
            }
            //结报类型领购证检查
            if (bookData.get("use_type").equals("2")) { //专用于结报领购证的检查
                sql = " select null from untax_billreceivebook a, ele_untaxreceivebook b\n" +
                      " where a.book_id = b.chr_id " + " and a.status = 0 " +
                      " and b.use_type = 2\n" + " and a.en_id='" + escape(en_Id) +
                      "' and a.chr_id<>'" + escape(chr_id) + "'";
                lstDb = dao.findBySql(sql);
                if (lstDb != null && lstDb.size() > 0) {
                    throw new Exception("领购证登记失败！[一个单位只能有一个用来结报的领购证]");
                }
            }
            // Also records latest_op_user; CREATE_USER and CREATE_DATE from registration are not
            // touched.
            sql =
                    "update UNTAX_BILLRECEIVEBOOK " +
                    "set " +
                    "EN_ID='" + escape(en_Id) + "', " +
                    "book_id='" + escape(book_id) + "'," + "BOOK_NO='" + escape(book_No) + "', " +
                    "BILLNAME_ID='" + escape(billName_Id) + "'," +
                    "latest_op_date='" + escape(currentDate) + "', " +
                    "latest_op_user='" + escape(user_ID) + "',remark='" + escape(remark) +
                    "' " +
                    " where chr_id='" + escape(chr_id) + "'";

            System.out.println(sql);
            dao.executeBySql(sql); //运行编辑保存的sql
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }
    }


//领购证挂失
    public void reportLossBook(String chr_id) throws Exception {
        //添加修改及其判断
        String sql = new String();
        List lstDb = null;
        try {
            // Reporting loss is allowed only from status 0; a missing record or any other status
            // throws before the update.
            sql =
                    "select null from untax_billreceivebook \n" +
                    "where chr_id='" + escape(chr_id) + "' and status=0";
            lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() == 0) {
                throw new Exception("领购挂失失败！[请解查领购证状态]");
            }
            // Status 1 is the state that findLossBook and renewBookData later require.
            sql = "update UNTAX_BILLRECEIVEBOOK set status=1 " +
                        "where chr_id='" + escape(chr_id) +
                        "'";
            System.out.println(sql);
            dao.executeBySql(sql);

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }

    }

    public void findLossBook(String chr_id) throws Exception {
        //添加修改及其判断
        String sql = new String();
        List lstDb = null;
        String book_id = new String(); //领购证类别ID
        String en_id = new String(); //单位ID
        List lstData = null;
        // Record and style are loaded before the try block, so a missing record fails on get(0)
        // without the SQL being printed.
        lstData = getSingleData(chr_id);
        book_id = (String) ( (XMLData) lstData.get(0)).get("book_id");
        en_id = (String) ( (XMLData) lstData.get(0)).get("en_id");

        // Style comes from the record's stored book_id, not from caller input.
        XMLData bookData = getUntaxBook(book_id); //取得领购证
        List lstTmp = null;
        try {

            //领购证使用类型检查
            //发售类型领购证检查
            if (bookData.get("use_type").equals("1")) { //专用于发售领购证的检查
                // Before the record is restored, the unit must not already hold another status-0
                // permit of the same use_type; the record itself is in status 1 and is not
                // matched.
                sql = " select null from untax_billreceivebook a, ele_untaxreceivebook b\n" +
                      " where a.book_id = b.chr_id " + " and a.status = 0 " +
                      " and b.use_type = 1\n" + " and a.en_id='" + escape(en_id) + "'";
                lstTmp = dao.findBySql(sql);
                if (lstTmp != null && lstTmp.size() > 0) {
                    throw new Exception("领购证登记失败！[一个单位只能有一个用来发售的领购证]");
                }
            }
            //结报类型领购证检查
            if (bookData.get("use_type").equals("2")) { //专用于结报领购证的检查
                sql = " select null from untax_billreceivebook a, ele_untaxreceivebook b\n" +
                      " where a.book_id = b.chr_id " + " and a.status = 0 " +
                      " and b.use_type = 2\n" + " and a.en_id='" + escape(en_id) + "'";
                lstTmp = dao.findBySql(sql);
                if (lstTmp != null && lstTmp.size() > 0) {
                    throw new Exception("领购证登记失败！[一个单位只能有一个用来结报的领购证]");
                }
            }

            // Only a record still in status 1 can be restored.
            sql = "select null from untax_billreceivebook \n" +
                  "where chr_id='" + escape(chr_id) + "' and status=1";
            lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() == 0) {
                throw new Exception("领购证解挂失败！[领购证已不在挂失状态]");
            }

            //判断是否有此类领购证
            lstDb = getFrozeRenewData(book_id, en_id);
            // Also refuses when a normal permit of the same style and unit exists, for example one
            // issued by renewBookData after the loss.
            if (lstDb != null && lstDb.size() > 0) {
                throw new Exception("领购证解挂失败！[该单位此类领购证已经存在]");
            }

            // Restores the record to status 0 and also sets isend=1, so it comes back as finished
            // without going through audit. No stack trace is printed on failure here, only the
            // SQL.
            sql = "update UNTAX_BILLRECEIVEBOOK set status=0, isend=1  " +
                        "where  chr_id='" + escape(chr_id) + "'";
            dao.executeBySql(sql);

        } catch (Exception e1) {
            System.out.println("sSql : " + sql);
            throw e1;
        }

    }

    //审核领购证
    public void auditBook(List lstData) throws Exception {
        // Marks all given records as audited in a single update. For two records with ids a and b
        // the statement ends in ('a', 'b').
        int size = lstData.size();

        String chr_id = new String(); //领购证ID
        String sql =
                "update UNTAX_BILLRECEIVEBOOK set isend=1 where chr_id in (";
        try {
            // Every element except the last is followed by a comma; the last one closes the
            // parenthesis.
            for (int i = 0; i < size; i++) {
                if (i != size - 1) { //非最后一条，以“,”分隔
                    chr_id = (String) ( (XMLData) lstData.get(i)).get("chr_id");
                    sql = sql + "'" + escape(chr_id) + "', ";
                }
                if (i == size - 1) { //最后一条，补上右括号
                    chr_id = (String) ( (XMLData) lstData.get(i)).get("chr_id");
                    sql = sql + "'" + escape(chr_id) + "')";
                }
            }
            dao.executeBySql(sql);

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }
    }

    /**
     * Injection point for the DAO used by every query in this class.
     */
    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    public void unauditBook(List lstData) throws Exception {
        String sql =
                "update UNTAX_BILLRECEIVEBOOK set isend=0 where 1=1 and chr_id in ";
        String chr_idArray = "(";
        String chr_id = "";
        try {
            // An empty selection throws before any SQL is built.
            int length = lstData.size();
            //判断是否选中记录
            if (length < 1) {
                throw new Exception("请选中需要撤销的记录");
            }
            //生成一个完整的查询编码字符串
            for (int i = 0; i < length; i++) {
                XMLData data = (XMLData) lstData.get(i);
                chr_id = (String) data.get("chr_id");
                // Builds the IN list in one pass, e.g. ids x and y give ( 'x', 'y').
                if (i == length - 1) {
                    chr_idArray = chr_idArray + " '" + escape(chr_id) + "')";
                } else {
                    chr_idArray = chr_idArray + " '" + escape(chr_id) + "',";
                }
            }

            //判断是否打印过
            String checkSql =
                    "select null from untax_0_billputsale where untax_receivebook_id in " +
                    chr_idArray + " and printflag=1 and is_deleted=0";
            // If any selected permit has a non-deleted, printed sale record, the whole batch is
            // refused and no isend value changes.
            List checkLst = dao.findBySql(checkSql);
            if (checkLst.size() >= 1) {
                throw new Exception("检查是否存在已经打印的领购证");
            }
            // Resets isend to 0 for all selected records at once, the reverse of auditBook.
            sql = sql + " " + chr_idArray;
            dao.executeBySql(sql);

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }

    }

    /**
     * Sets status 2 on the record, the same change that updateReceiveBook makes for the eraseprint
     * action.
     */
    public void erasePrintBook(String chr_id) throws Exception {
        //添加修改及其判断
        String sql = "update UNTAX_BILLRECEIVEBOOK set status=2 where chr_id='" +
                     escape(chr_id) + "'";
        dao.executeBySql(sql);
        try {
            System.out.println(sql);
            dao.executeBySql(sql);
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }

    }

    /**
     * 根据ActionCode(sCode)和ModuleID取得按钮ID
     * 限制在本模块下搜索
     * @param sCode String：需要查询的ButtonID对应的ActionCode
     * @param sModuleID String：模块ID
     * @return String：查询得到的ButtonID
     * @throws Exception
     */
    public String getButtonIDByCodeAndMID(String sCode,
                                          String sModuleID) throws Exception {
        String ButtonID = "";
        String sSql = "";

        sSql =
                "select a.button_id as exp1 from sys_button " +
                " a ,sys_action b where a.module_id='" +
                escape(sModuleID) +
                "' and a.action_id=b.action_id and b.action_code='" + escape(sCode) +
                "'";

        try {
            List buttonList = dao.findBySql(sSql);
            // Only the first row is read; with no match or a null button_id the method returns an
            // empty string rather than null.
            if (buttonList != null && buttonList.size() > 0 &&
                ( (XMLData) buttonList.get(0)).get("exp1") != null) { //找到了
                ButtonID = ( (XMLData) buttonList.get(0)).get("exp1").toString();
            }
            return ButtonID;

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sSql);
            throw e1;
        }

    }

    //领购证补办

    public void renewBookData(XMLData xmldata) throws Exception {
        // Issues a replacement for a lost permit: the new row copies the unit and style fields
        // from the original, and the original stays in status 1.
        String str_NewBook_No = (String) xmldata.get("newbook_no"); //编号
        String str_NewAPPLY_DATE = (String) xmldata.get("newapply_date"); //领购日期
        String str_NewRemark = (String) xmldata.get("newremark"); //描述
        String user_ID = SessionUtil.getUserInfoContext().getUserID(); //用户ID
        String chr_id = (String) xmldata.get("chr_id"); //老领购证ID
        String sql = "";
        List lstDb = null;
        try {

            //判断是该领购证的时的状态
            sql =
                    "select null from untax_billreceivebook \n" + "where chr_id='" +
                    escape(chr_id) + "' and status=1";
            // The original must still be in status 1; a restored or normal record cannot be
            // reissued.
            lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() == 0) {
                throw new Exception("领购证补办失败！[原领购证已被解挂]");
            }
            //根据所选领购证判断该单位是否有其他正常领购证（没有才能补办）
            String ENname_Id = (String) xmldata.get("en_id"); //单位名编号
            String BOOK_id = (String) xmldata.get("book_id"); //领购证类型
            // The unit and style for this check come from the request data, while the use_type
            // check below uses the values stored on the original record.
            lstDb = getFrozeRenewData(BOOK_id, ENname_Id);
            if (lstDb != null && lstDb.size() > 0) {
                throw new Exception("领购证补办失败！[该单位已有正常使用的领购证,不符合补办的条件]");
            }
            //判断原领购证之外领购证编号不允许有重复
            sql =
                    "select null from untax_billreceivebook \n" + "where book_id='" +
                    escape(xmldata.get("book_id")) + "' and book_no='" + escape(str_NewBook_No) +
                    "'";
            // The new number must be unused under this book_id; the original's own number also
            // counts, so it cannot be reused.
            lstDb = dao.findBySql(sql);
            if (lstDb != null && lstDb.size() > 0) {
                throw new Exception("领购证补办失败！[领购证编号不允许重复]");
            }

            //根据老领购证ID生成一个实体，获取其信息
            List lstTemp = getSingleData(chr_id); //根据选中的原领购证ID获得到此领购证信息
            XMLData dataTemp = (XMLData) lstTemp.get(0);
            String en_Id = (String) dataTemp.get("en_id"); //单位ID
            String book_id = (String) dataTemp.get("book_id"); //领购证ID
            XMLData bookData = getUntaxBook(book_id); //取得领购证

            //领购证使用类型检查
            //发售类型领购证检查
            if (bookData.get("use_type").equals("1")) { //专用于发售领购证的检查
                // Because the original is in status 1 it does not match this status-0 check, so
                // only other normal permits of the same use_type block the reissue.
                sql = " select null from untax_billreceivebook a, ele_untaxreceivebook b\n" +
                      " where a.book_id = b.chr_id " + " and a.status = 0 " +
                      " and b.use_type = 1\n" + " and a.en_id='" + escape(en_Id) + "'";
                lstDb = dao.findBySql(sql);
                if (lstDb != null && lstDb.size() > 0) {
                    throw new Exception("领购证登记失败！[一个单位只能有一个用来发售的领购证]");
                }
            }
            //结报类型领购证检查
            if (bookData.get("use_type").equals("2")) { //专用于结报领购证的检查
                sql = " select null from untax_billreceivebook a, ele_untaxreceivebook b\n" +
                      " where a.book_id = b.chr_id " + " and a.status = 0 " +
                      " and b.use_type = 2\n" + " and a.en_id='" + escape(en_Id) + "'";
                lstDb = dao.findBySql(sql);
                if (lstDb != null && lstDb.size() > 0) {
                    throw new Exception("领购证登记失败！[一个单位只能有一个用来结报的领购证]");
                }
            }

            //以原领购证为模板插入补办的领购证
            sql =
                    "insert into untax_billreceivebook\n" +
                    "  (chr_id, rg_code, en_id, apply_date, book_no, create_date, create_user, \n" +
                    "  latest_op_date, latest_op_user, print_pos, status, set_year, is_renew, rcid, isend,\n" +
                    "  billname_id, book_id, remark, old_book_no)\n" +
                    "select newid, rg_code, en_id, '" + escape(str_NewAPPLY_DATE) +
                    "', '" + escape(str_NewBook_No) + "', '" +
                    DateTimeUtils.getNowStrDate() + "', '" + escape(user_ID) + "',\n" +
                    "  '" + DateTimeUtils.getNowStrDate() + "', '" + escape(user_ID) +
                    "', 1, 0, set_year, " +
                    "1, rcid, 0,\n" +
                    "  billname_id, book_id, '" + escape(str_NewRemark) +
                    "', book_no\n" + "from untax_billreceivebook \n" +
                    "where chr_id='" + escape(chr_id) + "'";
            // The insert-select copies rg_code, en_id, set_year, rcid, billname_id and book_id
            // from the original, stores its book_no as old_book_no, and sets print_pos 1, status
            // 0, is_renew 1 and isend 0, so the replacement needs auditing. The dates come from
            // getNowStrDate at the time of the call.
            dao.executeBySql(sql); //运行补办的sql
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }

    }

    //领购证位置调整
    public void adjustPos(XMLData xmldata) throws Exception {
        //添加修改及其判断
        String chr_id = (String) xmldata.get("chr_id");
        // Only PRINT_POS changes; the value is stored as text without any range check.
        String prin_pos = (String) xmldata.get("new_print");
        String sql = "update UNTAX_BILLRECEIVEBOOK set PRINT_POS='" + escape(prin_pos) +
                     "' where chr_id='" + escape(chr_id) + "'";
        try {
            System.out.println(sql);
            dao.executeBySql(sql);

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }

    }

    /**
     * Returns a WHERE tail for a hierarchical query, not a full statement. The caller must append
     * it to a select on a table with chr_id, parent_id and is_deleted.
     */
    public String getEnterpriseSql(boolean is_consign) {
        is_consign = true; //all
        String sPurview = "select ien_id from untax_ienusermanage \n" +
                          " where user_id='" +
                          escape(SessionUtil.getUserInfoContext().getUserID()) + "'\n";
        if (!is_consign) {
            sPurview = sPurview + " intersect \n" +
                       "select ien_id from untax_unit_item \n" +
                       " where isend=1 and is_deleted=0 and enabled=1 \n" +
                       " and chr_id in (\n" +
                       "select main_id from untax_unititem_userinfo\n" +
                       " where user_id='" +
                       escape(SessionUtil.getUserInfoContext().getUserID()) + "'\n" +
                       ")";
        }
        // connect by chr_id = prior parent_id climbs from each starting unit to its parent and on
        // upward, so the result holds the user's managed units and all their ancestors, skipping
        // deleted rows.
        String sWhere = " and is_deleted=0 connect by chr_id=prior parent_id \n" +
                        " start with chr_id in (" + sPurview + ")";
        return sWhere;

    }

    public List getDetailBook(String chr_id) throws Exception {
        List detaillst = null;
        // Lists the sale lines of printed, finished, non-deleted sales made under this permit,
        // oldest print first. The aliases differ from the source columns: muls comes from
        // store_num, store_num from booknum, and money from UNTAX_BILLPRICE_ID. end_date is a
        // scalar subquery, so more than one matching authorization range for a bill number would
        // raise an SQL error.
        String sql = " select salelst.price  price, salelst.store_num muls," +
                     "salelst.UNTAX_BILLPRICE_ID money,  " +
                     " salelst.booknum store_num,salelst.bgn_bill_no bgn_bill_no, salelst.end_bill_no end_bill_no," +
                     " " +
                     "(select d.billterm from untax_billaccreditprint_detail d where billtype_id=salelst.untax_billname_id and salelst.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0)" +
                     "   end_date, salelst.remark, sale.printdate " +
                     " from untax_0_billputsale sale, untax_0_billputsale_list salelst,  " +
                     " untax_billreceivebook  book,untax_billname bill  where book.chr_id= sale.untax_receivebook_id and book.billname_id = bill.chr_id   " +
                     " and sale.chr_id = salelst.main_id and sale.is_deleted = 0   " +
                     " and sale.isend = 1 and salelst.is_deleted = 0 and sale.printflag=1   " +
                     " and book.chr_id='" + escape(chr_id) + "' " +
                     "   order by sale.printdate";
        try {
            detaillst = dao.findBySql(sql);
            return detaillst;
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }
    }

    //查看领购证是否有错误
    public boolean checkReceiveBook() throws Exception {
        // Returns true when neither consistency query finds a row, and false otherwise; DAO errors
        // propagate because nothing is caught.
        List lst = null;
        List lst2 = null;
        boolean is_current = true;
        // The book_no and book_id repetition tests are independent, so a row matches when its
        // book_no appears more than once anywhere and its book_id appears more than once anywhere,
        // even in different rows.
        String sql =
                "select null from untax_billreceivebook a where a.book_no in (select distinct book_no from untax_billreceivebook " +
                " group by book_no having count(book_no) > 1)  " +
                "and a.book_id in ( select distinct book_id from untax_billreceivebook " +
                "group by book_id having count(book_id) > 1)";
        lst = dao.findBySql(sql);
        if (lst.size() > 0) {
            is_current = false;
        }
        // Similarly flags status '0' rows whose en_id repeats and whose book_id repeats, each
        // counted across the whole table.
        sql =
                "select null from untax_billreceivebook  where en_id in ( select distinct en_id from untax_billreceivebook" +
                "  group by en_id  having count(en_id) > 1)and book_id in (select distinct book_id " +
                "  from untax_billreceivebook  group by book_id having count(book_id) > 1)  and status='0'";
        lst2 = dao.findBySql(sql);
        if (lst2.size() > 0) {
            is_current = false;
        }
        return is_current;
    }

    public XMLData getIenBook(String book_id,
                              String en_id) throws Exception {
        String sSql = null;
        XMLData xmlTmp = null;
        XMLData xmlRtn = null;
        List lstPos = new ArrayList();
        try {
            sSql =
                    "select t.print_style from ele_untaxreceivebook t where t.is_deleted=0 and t.enabled=1 and t.chr_id='" +
                    escape(book_id) +
                    "'";
            lstPos = dao.findBySql(sSql);
            if (lstPos != null && lstPos.size() > 0) {
                xmlTmp = (XMLData) lstPos.get(0);
                xmlRtn = new XMLData();
                xmlRtn.put("print_style", xmlTmp.get("print_style"));
                // Looks for a finished, normal record of this style and unit; if several exist,
                // only the first row's is_renew is used as renew, and if none exists the renew key
                // is left unset.
                sSql = "select is_renew from untax_billreceivebook where isend=1 and status=0 and " +
                       " book_id='" + escape(book_id) + "' and en_id='" + escape(en_id) + "' ";
                lstPos = dao.findBySql(sSql);
                if (lstPos != null && lstPos.size() > 0) {
                    xmlTmp = (XMLData) lstPos.get(0);
                    xmlRtn.put("renew", xmlTmp.get("is_renew"));
                }
                return xmlRtn;
            } else {
                // A missing, disabled or deleted style gives null rather than an exception.
                return null;
            }

        } catch (Exception ex) {
            // Any failure, including a DAO error, is replaced by a fixed message about the unit
            // having no usable permit, and the original cause is dropped.
            throw new Exception("该单位没有可用领购证，请检查！");
        }

    }

    /**
     *发售参数设置sql
     * @param data XMLData
     * @return boolean
     * @throws Exception
     */
    public boolean savePrintSetup(XMLData data) throws Exception {
        /*防止其他用户在本用户使用该领购证时删除原有的领购证
               如果删除当时的领购证则操作失败*/
        boolean isCurrent = false;
        String sql = " ";
        // print_start and print_total must be non-null, because equals is called on them below.
        String chr_id = (String) data.get("chr_id");
        String print_start = (String) data.get("print_start");
        String print_total = (String) data.get("print_total");
        String print_eject = (String) data.get("print_eject");
        String print_style = (String) data.get("print_style");
        String use_type = (String) data.get("use_type");

        if (!( (String) data.get("print_start")).equals("")) {
            print_start = (String) data.get("print_start");
        }
        if (!( (String) data.get("print_total")).equals("")) {
            print_total = (String) data.get("print_total");
        }

        try {
            XMLData lstData = getUntaxBook(chr_id); //获取对应的选中的Id，判断用户是否存在
            // getUntaxBook throws unless exactly one style row exists, so this null branch is
            // reached only when chr_id is null.
            if (null == lstData) {
                throw new Exception("领购证样式错误，检查是否存在其他用户在删除等操作");
            } else {
                // Updates the style row, not a unit record: all five print and use fields are
                // overwritten with the submitted values. Changing use_type here changes which
                // permits the use_type checks in the other methods treat as sale or settlement
                // type.
                sql = "update ele_untaxreceivebook set  " +
                      " print_start='" + escape(print_start) + "', " +
                      "print_total='" + escape(print_total) + "', " +
                      "print_eject='" + escape(print_eject) + "', " +
                      "print_style='" + escape(print_style) + "', " +
                      "use_type='" + escape(use_type) +
                      "'  where chr_id='" + escape(chr_id) + "'";
                dao.executeBySql(sql);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e1;
        }
        return isCurrent;
    }

    public XMLData getUntaxBook(String chr_id) throws Exception { //根据chr_id获取其他信息
        String sql = "";
        // A null id returns null without querying; callers such as saveReceiveBook then fail on
        // use_type.
        if (null == chr_id) {
            return null;
        }
        try {
            XMLData xmldata = null;

            sql = "select * from ele_untaxreceivebook　where　chr_id='" + escape(chr_id) +
                  "'";
            List lst = dao.findBySql(sql);
            // Zero rows or more than one row are both treated as an error.
            if (1 != lst.size()) {
                throw new Exception("领购证样式错误");
            }
            xmldata = (XMLData) lst.get(0);
            return xmldata;

        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("sSql : " + sql);
            // Every failure, including the row-count check, is rethrown as a new exception with a
            // fixed message, so callers cannot tell a DAO error from a missing style.
            throw new Exception("领购证样式ID错误");
        }
    }

}

/*
 * Maintains tables of bill-number ranges, where each row holds a bgn_bill_no..end_bill_no span
 * with is_used and is_deleted flags, and answers range lookups against them. Most join methods
 * first set the caller's ranges back to is_used=0. They then reload the live rows of one scope,
 * fuse every pair where one range ends one number before the other starts, delete that scope's
 * rows and insert the fused list in their place. The lookup methods find a free row that encloses
 * a requested [bgn, end] and split it into the requested piece plus leftover pieces on either
 * side, while getTwoArea clips the rows of two tables to a requested span. Every method is static,
 * the class keeps no state, and each builds its SQL by string concatenation and runs it through
 * the GeneralDAO passed in; most parse bill numbers as BigInteger so numbers of any length compare
 * and step by one exactly.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and no fields, so calls share nothing but the database rows they read
 * and write.
 */
public class UnTaxBillAreaVerdict {
    /**
     * Compacts one region and bill type, narrowed to one enterprise when en_id is non-empty. It
     * purges soft-deleted rows, loads the remaining rows, folds touching ranges that have equal
     * is_used, then deletes the scope and re-inserts the result; used and unused ranges are kept
     * apart but both are rewritten.
     */
    public static void huihe(String tableName, String billtype, String rg_code, String en_id,
                             GeneralDAO dao) throws Exception {
        try {
            // Physically removes every is_deleted = 1 row of the whole table, with no region, bill
            // type or enterprise condition, and runs before the load below.
            String sql = "delete from " + tableName + " where is_deleted = 1";
            dao.executeBySql(sql);
            // Loads both used and unused live rows of the scope; the merge keeps the two kinds
            // apart by comparing is_used.
            String all_sql = "select * from " + tableName + " where is_deleted = 0 and rg_code = '" +
                    rg_code + "' and billtype_id= '" + billtype + "' ";
            // en_id narrows the load only when it is non-null and non-empty; null or an empty
            // string means every enterprise in the region.
            if (en_id != null && !en_id.equalsIgnoreCase("")) {
                all_sql = all_sql + " and en_id = '" + en_id + "' ";
            }
            List all_billdispatch_list = dao.findBySql(all_sql);
            // 合并首尾相连的区间，被合并的位置用 null 占位
            for (int i = 0; i < all_billdispatch_list.size(); i++) {
                // The loop bounds are re-read on each step, but every merge removes two entries
                // and appends two, so the size never changes. For [1-10, 11-20, 21-30], the first
                // merge leaves [21-30, 1-20, null]. When i reaches 1-20 it meets 21-30 and the
                // list becomes [null, 1-30, null], so a chain collapses within one run.
                for (int j = 0; j < all_billdispatch_list.size(); j++) {
                    XMLData XMLData_point1 = (XMLData) all_billdispatch_list.get(i);
                    XMLData XMLData_point2 = (XMLData) all_billdispatch_list.get(j);
                    // Null padding left by earlier merges is skipped here without a comparison.
                    if ((XMLData_point1 != null) && (XMLData_point2 != null)) {
                        // A row is never compared with itself.
                        if (i != j) {
                            // A null or non-numeric bgn_bill_no or end_bill_no throws here and
                            // aborts the method before the scope is rewritten, although the purge
                            // of soft-deleted rows has already run.
                            BigInteger int_point1_bgn = new BigInteger(XMLData_point1.get("bgn_bill_no").toString());
                            BigInteger int_point1_end = new BigInteger(XMLData_point1.get("end_bill_no").toString());
                            BigInteger int_point2_bgn = new BigInteger(XMLData_point2.get("bgn_bill_no").toString());
                            BigInteger int_point2_end = new BigInteger(XMLData_point2.get("end_bill_no").toString());
                            // A fresh record is built for every pair even when nothing merges; it
                            // is used only if one of the two adjacency tests below succeeds.
                            XMLData XMLData_newPoint = new XMLData();
                            // Forward case: point1 ends one number before point2 starts, e.g. for
                            // 1-10 and 11-20, 10 + 1 equals 11.
                            if ((int_point1_end.add(new BigInteger("1"))).equals(int_point2_bgn)) {
                                // Only ranges with the same is_used value are joined; a null
                                // is_used on point1 makes equals throw NullPointerException.
                                if (XMLData_point1.get("is_used").equals(XMLData_point2.get("is_used"))) {
                                    // The merged record takes every attribute from point1 and only
                                    // the end bound from point2; its chr_id is dropped later
                                    // because the insert generates a new id.
                                    XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id"));
                                    XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code"));
                                    XMLData_newPoint.put("billtype_id", XMLData_point1.get("billtype_id"));
                                    XMLData_newPoint.put("main_id", XMLData_point1.get("main_id"));
                                    XMLData_newPoint.put("is_used", XMLData_point1.get("is_used"));
                                    XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted"));
                                    XMLData_newPoint.put("bgn_bill_no", XMLData_point1.get("bgn_bill_no"));
                                    XMLData_newPoint.put("end_bill_no", XMLData_point2.get("end_bill_no"));
                                    // The higher index is removed first so the lower index still
                                    // points at its element: with i=3 and j=1, removing 3 first
                                    // leaves index 1 untouched, whereas removing 1 first would
                                    // shift the row at 3 down to 2.
                                    if (i > j) {
                                        try {
                                            // Each catch only prints a RuntimeException such as
                                            // IndexOutOfBoundsException and lets the loops carry
                                            // on.
                                            all_billdispatch_list.remove(i);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            all_billdispatch_list.remove(j);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            all_billdispatch_list.remove(j);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            all_billdispatch_list.remove(i);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // These two adds restore the size lost by the two removes; the
                                    // merged record lands near the end of the list, where the
                                    // outer loop will still reach it and test it against the
                                    // remaining rows.
                                    all_billdispatch_list.add(XMLData_newPoint);
                                    all_billdispatch_list.add(null);
                                }
                            }
                            // Mirror case: point2 ends one number before point1 starts, so the
                            // merged range runs from point2's start to point1's end while the
                            // other attributes still come from point1.
                            if ((int_point2_end.add(new BigInteger("1"))).equals(int_point1_bgn)) {
                                if (XMLData_point1.get("is_used").equals(XMLData_point2.get("is_used"))) {
                                    XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id"));
                                    XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code"));
                                    XMLData_newPoint.put("billtype_id", XMLData_point1.get("billtype_id"));
                                    XMLData_newPoint.put("main_id", XMLData_point1.get("main_id"));
                                    XMLData_newPoint.put("is_used", XMLData_point1.get("is_used"));
                                    XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted"));
                                    XMLData_newPoint.put("bgn_bill_no", XMLData_point2.get("bgn_bill_no"));
                                    XMLData_newPoint.put("end_bill_no", XMLData_point1.get("end_bill_no"));
                                    if (i > j) {
                                        try {
                                            all_billdispatch_list.remove(i);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            all_billdispatch_list.remove(j);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            all_billdispatch_list.remove(j);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            all_billdispatch_list.remove(i);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    all_billdispatch_list.add(XMLData_newPoint);
                                    all_billdispatch_list.add(null);
                                }
                            }
                        }
                    }
                }
            }
            // The delete covers the same region, bill type and enterprise as the load, and
            // soft-deleted rows were already purged. So every row it removes is one of those in
            // the list about to be re-inserted.
            String updateArea_sql = "delete from " + tableName + " where  billtype_id ='" +
                    billtype + "'  and " + tableName + ".rg_code = '" + rg_code + "'";
            if (en_id != null && !en_id.equals("")) {
                updateArea_sql = updateArea_sql + " and en_id = '" + en_id + "' ";
            }
            dao.executeBySql(updateArea_sql);

            // Null padding entries are skipped; every other entry, merged or not, becomes a new
            // row.
            for (int i = 0; i < all_billdispatch_list.size(); i++) {
                if (all_billdispatch_list.get(i) != null) {
                    XMLData tempData = (XMLData) all_billdispatch_list.get(i);
                    // VALUES has no column list, so the table must have exactly these eight
                    // columns in this order: a fresh UUIDRandom id, rg_code, billtype_id, bgn,
                    // end, main_id, is_used and is_deleted. A null in any of these fields throws
                    // at toString partway through the inserts, after the scope was already
                    // deleted.
                    String insertArea_sql = "insert into " + tableName + " values(" +
                            "'" + UUIDRandom.generate() + "'," +
                            "'" + tempData.get("rg_code").toString() + "'," +
                            "'" + tempData.get("billtype_id").toString() + "'," +
                            "'" + tempData.get("bgn_bill_no").toString() + "'," +
                            "'" + tempData.get("end_bill_no").toString() + "', " +
                            "'" + tempData.get("main_id").toString() + "'," +
                            "'" + tempData.get("is_used").toString() + "'," +
                            "'" + tempData.get("is_deleted").toString() + "'" + " )";
                    dao.executeBySql(insertArea_sql);
                }
            }
        } catch (Exception err) {
            // Rethrows unchanged, so the caller sees the original exception.
            throw err;
        }
    }

    /**
     * Returns the caller's ranges to the unused pool and rejoins that pool. Each billGuid entry
     * needs bgn_bill_no, end_bill_no and untax_billname_id. rg_code is required, while en_id and
     * user_id narrow every query only when non-empty. Null or empty billGuid does nothing.
     */
    public static void joinBillArea(String tableName, List billGuid, GeneralDAO dao,
                                    String rg_code, String en_id, String user_id) throws Exception {
        try {
            if ((billGuid != null) && (billGuid.size() > 0)) {
                for (int n = 0; n < billGuid.size(); n++) {
                    // Passing the bounds through BigInteger strips leading zeros and rejects
                    // non-digit text with NumberFormatException, e.g. "000150" becomes "150"
                    // before it is quoted into the update.
                    String str_bgn = new BigInteger(((XMLData) billGuid.get(n)).get("bgn_bill_no").toString()).toString();
                    String str_end = new BigInteger(((XMLData) billGuid.get(n)).get("end_bill_no").toString()).toString();
                    // Clears is_used only on a row whose bounds equal the entry's range exactly; a
                    // used row that is wider, or split differently, is left as it is.
                    String revert_sql = "update " + tableName + " set is_used=0  where  is_deleted=0  and bgn_bill_no = '" +
                            str_bgn + "' and end_bill_no='" + str_end + "' " +
                            " and " + tableName + ".rg_code = '" + rg_code + "' and  billType_id='" +
                            ((XMLData) billGuid.get(n)).get("untax_billname_id").toString() + "' ";
                    if (en_id != null && !en_id.equalsIgnoreCase("")) {
                        revert_sql = revert_sql + " and " + tableName + ".en_id = '" + en_id + "'";
                    }
                    if (user_id != null && !user_id.equalsIgnoreCase("")) {
                        revert_sql = revert_sql + " and user_id = '" + user_id + "' ";
                    }
                    dao.executeBySql(revert_sql);
                }

                // All entries are released before the first reload, so an entry's range can join
                // neighbours released by entries later in the list.
                for (int n = 0; n < billGuid.size(); n++) {
                    // Only unused live rows are loaded, so used ranges are neither merged nor
                    // rewritten by this method.
                    String all_sql = "select * from " + tableName + " where  IS_DELETED=0 and IS_USED=0 " +
                            " and " + tableName + ".rg_code = '" + rg_code + "' and billtype_id ='" +
                            ((XMLData) billGuid.get(n)).get("untax_billname_id").toString() + "' ";
                    if (en_id != null && !en_id.equalsIgnoreCase("")) {
                        all_sql = all_sql + " and " + tableName + ".en_id = '" + en_id + "'";
                    }
                    if (user_id != null && !user_id.equalsIgnoreCase("")) {
                        all_sql = all_sql + " and user_id = '" + user_id + "' ";
                    }
                    // The load runs once per entry, so each entry's bill type is merged against
                    // the database state left by the rewrites of earlier entries.
                    List all_billdispatch_list = dao.findBySql(all_sql);
                    // Unlike huihe, the pair test does not skip i == j, and after every merge the
                    // scan restarts from the first row; the loops end only after a full pass finds
                    // no pair to join.
                    for (int i = 0; i < all_billdispatch_list.size(); i++) {
                        for (int j = 0; j < all_billdispatch_list.size(); j++) {
                            XMLData XMLData_point1 = (XMLData) all_billdispatch_list.get(i);
                            XMLData XMLData_point2 = (XMLData) all_billdispatch_list.get(j);
                            // Null padding entries fall through to the continue below without any
                            // comparison.
                            if ((XMLData_point1 != null) && (XMLData_point2 != null)) {
                                BigInteger int_point1_bgn = new BigInteger(XMLData_point1.get("bgn_bill_no").toString());
                                BigInteger int_point1_end = new BigInteger(XMLData_point1.get("end_bill_no").toString());
                                BigInteger int_point2_bgn = new BigInteger(XMLData_point2.get("bgn_bill_no").toString());
                                BigInteger int_point2_end = new BigInteger(XMLData_point2.get("end_bill_no").toString());
                                XMLData XMLData_newPoint = new XMLData();
                                if ((int_point1_end.add(new BigInteger("1"))).equals(int_point2_bgn)) {
                                    // Two ranges join only if is_used, is_deleted, canusedate,
                                    // printery_id and is_province all agree as strings, ignoring
                                    // case, with each value first passed through
                                    // Util.UIValueToDBValue with "" as its second argument.
                                    if ((Util.UIValueToDBValue(XMLData_point1.get("is_used"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_used"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("is_deleted"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_deleted"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("canusedate"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("canusedate"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("printery_id"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("printery_id"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("is_province"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_province"), "")))) {
                                        // Attributes come from point1 and only end_bill_no from
                                        // point2. toString is called on chr_id, rg_code,
                                        // billtype_id, main_id, is_used and is_deleted, so a null
                                        // in any of these throws, while canusedate, printery_id,
                                        // is_province, en_id and user_id are copied as they are.
                                        XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id").toString());
                                        XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code").toString());
                                        XMLData_newPoint.put("billtype_id", XMLData_point1.get("billtype_id").toString());
                                        XMLData_newPoint.put("main_id", XMLData_point1.get("main_id").toString());
                                        XMLData_newPoint.put("is_used", XMLData_point1.get("is_used").toString());
                                        XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted").toString());
                                        XMLData_newPoint.put("bgn_bill_no", XMLData_point1.get("bgn_bill_no").toString());
                                        XMLData_newPoint.put("end_bill_no", XMLData_point2.get("end_bill_no").toString());
                                        XMLData_newPoint.put("canusedate", XMLData_point1.get("canusedate"));
                                        XMLData_newPoint.put("printery_id", XMLData_point1.get("printery_id"));
                                        XMLData_newPoint.put("is_province", XMLData_point1.get("is_province"));
                                        XMLData_newPoint.put("en_id", XMLData_point1.get("en_id"));
                                        XMLData_newPoint.put("user_id", XMLData_point1.get("user_id"));
                                        // Higher index first, so the lower one still points at the
                                        // right element.
                                        if (i > j) {
                                            try {
                                                all_billdispatch_list.remove(i);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                all_billdispatch_list.remove(j);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                all_billdispatch_list.remove(j);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                all_billdispatch_list.remove(i);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The merged record and a null pad the list back to its
                                        // previous size.
                                        all_billdispatch_list.add(XMLData_newPoint);
                                        all_billdispatch_list.add(null);
                                        // Setting i to -1 and breaking makes the outer loop's i++
                                        // start over at 0, so the merged record is compared with
                                        // every row again. For 1-10, 11-20 and 21-30, the first
                                        // pass joins 1-10 with 11-20, leaving [21-30, 1-20, null].
                                        // The restart then finds that 1-20 ends just before 21-30
                                        // through the mirror test below, giving 1-30.
                                        i = -1;
                                        break;
                                    }
                                }
                                // Subtracting -1 adds one, so this is the mirror test: point2 ends
                                // just before point1 starts. Because of the break above, it is
                                // reached only when the forward test did not merge the pair.
                                if ((int_point2_end.subtract(new BigInteger("-1"))).equals(int_point1_bgn)) {
                                    if ((Util.UIValueToDBValue(XMLData_point1.get("is_used"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_used"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("is_deleted"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_deleted"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("canusedate"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("canusedate"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("printery_id"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("printery_id"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("is_province"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_province"), "")))) {
                                        XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id").toString());
                                        XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code").toString());
                                        XMLData_newPoint.put("billtype_id", XMLData_point1.get("billtype_id").toString());
                                        XMLData_newPoint.put("main_id", XMLData_point1.get("main_id").toString());
                                        XMLData_newPoint.put("is_used", XMLData_point1.get("is_used").toString());
                                        XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted").toString());
                                        // Here the merged range runs from point2's start to
                                        // point1's end, while every other attribute still comes
                                        // from point1.
                                        XMLData_newPoint.put("bgn_bill_no", XMLData_point2.get("bgn_bill_no").toString());
                                        XMLData_newPoint.put("end_bill_no", XMLData_point1.get("end_bill_no").toString());
                                        XMLData_newPoint.put("canusedate", XMLData_point1.get("canusedate"));
                                        XMLData_newPoint.put("printery_id", XMLData_point1.get("printery_id"));
                                        XMLData_newPoint.put("is_province", XMLData_point1.get("is_province"));
                                        XMLData_newPoint.put("en_id", XMLData_point1.get("en_id"));
                                        XMLData_newPoint.put("user_id", XMLData_point1.get("user_id"));
                                        if (i > j) {
                                            try {
                                                all_billdispatch_list.remove(i);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                all_billdispatch_list.remove(j);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                all_billdispatch_list.remove(j);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                all_billdispatch_list.remove(i);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        all_billdispatch_list.add(XMLData_newPoint);
                                        all_billdispatch_list.add(null);
                                        i = -1;
                                        break;
                                    }
                                }
                            } else {
                                continue;
                            }
                        }
                    }
                    // Deletes the scope's unused rows so the merged list can replace them. There
                    // is no is_deleted condition, so unused rows marked is_deleted=1 in the scope
                    // are removed too, although the load skipped them and they are not written
                    // back.
                    String updateArea_sql = "delete from " + tableName + " where is_used=0 and billtype_id ='" +
                            ((XMLData) billGuid.get(n)).get("untax_billname_id").toString() + "'  and " + tableName + ".rg_code = '" + rg_code + "'";
                    if (en_id != null && !en_id.equalsIgnoreCase("")) {
                        updateArea_sql = updateArea_sql + " and " + tableName + ".en_id = '" + en_id + "'";
                    }
                    if (user_id != null && !user_id.equalsIgnoreCase("")) {
                        updateArea_sql = updateArea_sql + " and " + tableName + ".user_id = '" + user_id + "'";
                    }
                    dao.executeBySql(updateArea_sql);

                    // Null padding is skipped. The columns written depend on tableName, compared
                    // ignoring case; a name that matches none of the six branches gets no rows
                    // back after the delete above.
                    for (int i = 0; i < all_billdispatch_list.size(); i++) {
                        if (all_billdispatch_list.get(i) != null) {
                            XMLData tempData = (XMLData) all_billdispatch_list.get(i);
                            String insertArea_sql;
                            // is_used and is_deleted are written as '0' whatever the record holds,
                            // and chr_id is kept from the record instead of being regenerated as
                            // in huihe. This table also receives printery_id and is_province,
                            // which must both be non-null for toString.
                            if (tableName.equalsIgnoreCase("untax_billaccreditprint_area")) {
                                insertArea_sql = "insert into " + tableName + "" +
                                        "(CHR_ID,\n" +
                                        "   RG_CODE,\n" +
                                        "   BILLTYPE_ID,\n" +
                                        "   BGN_BILL_NO,\n" +
                                        "   END_BILL_NO,\n" +
                                        "   MAIN_ID,\n" +
                                        "   IS_USED,\n" +
                                        "   IS_DELETED,\n" +
                                        "   CANUSEDATE,\n" +
                                        "   PRINTERY_ID,\n" +
                                        "   IS_PROVINCE)" + " values(" +
                                        "'" + tempData.get("chr_id").toString() + "'," +
                                        "'" + tempData.get("rg_code").toString() + "'," +
                                        "'" + tempData.get("billtype_id").toString() + "'," +
                                        "'" + tempData.get("bgn_bill_no").toString() + "'," +
                                        "'" + tempData.get("end_bill_no").toString() + "'," +
                                        "'" + tempData.get("main_id").toString() + "'," +
                                        "'0',"
                                        + "'0' ,"
                                        + "'" + Util.UIValueToDBValue(tempData.get("canusedate"), "") + "'," +
                                        "'" + tempData.get("printery_id").toString() + "'," +
                                        "'" + tempData.get("is_province").toString() + "'" + ")";
                                dao.executeBySql(insertArea_sql);
                            } else if (tableName.equalsIgnoreCase("untax_billdispatch_area")) {
                                insertArea_sql = "insert into " + tableName + " " +
                                        "(CHR_ID,\n" +
                                        "  RG_CODE,\n" +
                                        "  BILLTYPE_ID,\n" +
                                        "  BGN_BILL_NO,\n" +
                                        "  END_BILL_NO,\n" +
                                        "  MAIN_ID,\n" +
                                        "  IS_USED,\n" +
                                        "  IS_DELETED,\n" +
                                        "  CANUSEDATE)" +
                                        "values(" +
                                        "'" + tempData.get("chr_id").toString() + "'," +
                                        "'" + tempData.get("rg_code").toString() + "'," +
                                        "'" + tempData.get("billtype_id").toString() + "'," +
                                        "'" + tempData.get("bgn_bill_no").toString() + "'," +
                                        "'" + tempData.get("end_bill_no").toString() + "'," +
                                        "'" + tempData.get("main_id").toString() + "'," +
                                        "'0',"
                                        + "'0' ,"
                                        + "'" + Util.UIValueToDBValue(tempData.get("canusedate"), "") + "'" + ")";
                                dao.executeBySql(insertArea_sql);
                            } else if (tableName.equalsIgnoreCase("untax_billinstore_area")) {
                                insertArea_sql = "insert into " + tableName + "" +
                                        "(CHR_ID,\n" +
                                        " RG_CODE,\n" +
                                        " BILLTYPE_ID,\n" +
                                        " BGN_BILL_NO,\n" +
                                        " END_BILL_NO,\n" +
                                        " MAIN_ID,\n" +
                                        " IS_USED,\n" +
                                        " IS_DELETED,\n" +
                                        " CANUSEDATE)" +
                                        " values(" +
                                        "'" + tempData.get("chr_id").toString() + "'," +
                                        "'" + tempData.get("rg_code").toString() + "'," +
                                        "'" + tempData.get("billtype_id").toString() + "'," +
                                        "'" + tempData.get("bgn_bill_no").toString() + "'," +
                                        "'" + tempData.get("end_bill_no").toString() + "'," +
                                        "'" + tempData.get("main_id").toString() + "'," +
                                        "'0',"
                                        + "'0' ,"
                                        + "'" + Util.UIValueToDBValue(tempData.get("canusedate"), "") + "'" + ")";
                                dao.executeBySql(insertArea_sql);
                            } else if (tableName.equalsIgnoreCase("UNTAX_0_BILLPUTSALE_area")) {
                                insertArea_sql = "insert into UNTAX_0_BILLPUTSALE_area" +
                                        "(CHR_ID,\n" +
                                        " RG_CODE,\n" +
                                        " BILLTYPE_ID,\n" +
                                        " BGN_BILL_NO,\n" +
                                        " END_BILL_NO,\n" +
                                        " MAIN_ID,\n" +
                                        " IS_USED,\n" +
                                        " IS_DELETED,\n" +
                                        " EN_ID,\n" +
                                        " CANUSEDATE) values(" +
                                        "'" + tempData.get("chr_id").toString() + "'," +
                                        "'" + tempData.get("rg_code").toString() + "'," +
                                        "'" + tempData.get("billtype_id").toString() + "'," +
                                        "'" + tempData.get("bgn_bill_no").toString() + "'," +
                                        "'" + tempData.get("end_bill_no").toString() + "'," +
                                        "'" + tempData.get("main_id").toString() + "'," +
                                        "'0',"
                                        + "'0' ,"
                                        + "'" + tempData.get("en_id").toString() + "',"
                                        + "'" + Util.UIValueToDBValue(tempData.get("canusedate"), "") + "'" + ")";
                                dao.executeBySql(insertArea_sql);
                            } else if (tableName.equalsIgnoreCase("untax_billreceive_area")) {
                                insertArea_sql = "insert into " + tableName + "" +
                                        "(CHR_ID,\n" +
                                        " RG_CODE,\n" +
                                        " BILLTYPE_ID,\n" +
                                        " BGN_BILL_NO,\n" +
                                        " END_BILL_NO,\n" +
                                        " MAIN_ID,\n" +
                                        " IS_USED,\n" +
                                        " IS_DELETED,\n" +
                                        " USER_ID,\n" +
                                        " CANUSEDATE)" + " values(" +
                                        "'" + tempData.get("chr_id").toString() + "'," +
                                        "'" + tempData.get("rg_code").toString() + "'," +
                                        "'" + tempData.get("billtype_id").toString() + "'," +
                                        "'" + tempData.get("bgn_bill_no").toString() + "'," +
                                        "'" + tempData.get("end_bill_no").toString() + "'," +
                                        "'" + tempData.get("main_id").toString() + "'," +
                                        "'0',"
                                        + "'0' ,"
                                        + "'" + tempData.get("user_id").toString() + "', "
                                        + "'" + Util.UIValueToDBValue(tempData.get("canusedate"), "") + "'" + ")";
                                dao.executeBySql(insertArea_sql);
                            } else if (tableName.equalsIgnoreCase("untax_0_billdistribute_area")) {
                                insertArea_sql = "insert into untax_0_billdistribute_area" +
                                        " (CHR_ID,\n" +
                                        " RG_CODE,\n" +
                                        " BILLTYPE_ID,\n" +
                                        " BGN_BILL_NO,\n" +
                                        " END_BILL_NO,\n" +
                                        " MAIN_ID,\n" +
                                        " IS_USED,\n" +
                                        " IS_DELETED,\n" +
                                        " EN_ID,\n" +
                                        " CANUSEDATE) values(" +
                                        "'" + tempData.get("chr_id").toString() + "'," +
                                        "'" + tempData.get("rg_code").toString() + "'," +
                                        "'" + tempData.get("billtype_id").toString() + "'," +
                                        "'" + tempData.get("bgn_bill_no").toString() + "'," +
                                        "'" + tempData.get("end_bill_no").toString() + "'," +
                                        "'" + tempData.get("main_id").toString() + "'," +
                                        "'0',"
                                        + "'0' ,"
                                        + "'" + tempData.get("en_id").toString() + "', "
                                        + "'" + Util.UIValueToDBValue(tempData.get("canusedate"), "") + "'" + ")";
                                dao.executeBySql(insertArea_sql);
                            }
                        }
                    }
                }
            }
        } catch (Exception err) {
            // Logs the message to standard output before rethrowing the original exception.
            System.out.println("joinBillArea : " + err.toString());
            throw err;
        }
    }

    /**
     * Runs the same release, reload, merge and rewrite sequence as joinBillArea, but narrows the
     * scope by printery_id and is_province, each only when non-empty, instead of by en_id and
     * user_id. Pairs join when is_used, is_deleted and canusedate agree, and the table must accept
     * the eleven positional values written at the end.
     */
    public static void joinBillAreaByPrint(String tableName, List billGuid, GeneralDAO dao,
                                           String rg_code, String printery_id, String is_province)
            throws Exception {
        try {
            if ((billGuid != null) && (billGuid.size() > 0)) {
                for (int n = 0; n < billGuid.size(); n++) {
                    String str_bgn = new BigInteger(((XMLData) billGuid.get(n)).get("bgn_bill_no").toString()).toString();
                    String str_end = new BigInteger(((XMLData) billGuid.get(n)).get("end_bill_no").toString()).toString();
                    // As in joinBillArea, only a row whose bounds equal the entry's normalized
                    // range exactly is set back to unused.
                    String revert_sql = "update " + tableName + " set is_used=0  where  is_deleted=0  and bgn_bill_no = '" +
                            str_bgn + "' and end_bill_no='" + str_end + "' " +
                            " and " + tableName + ".rg_code = '" + rg_code + "' and  billType_id='" +
                            ((XMLData) billGuid.get(n)).get("untax_billname_id").toString() + "' ";
                    if (printery_id != null && !printery_id.equalsIgnoreCase("")) {
                        revert_sql = revert_sql + " and " + tableName + ".printery_id = '" + printery_id + "'";
                    }
                    if (is_province != null && !is_province.equalsIgnoreCase("")) {
                        revert_sql = revert_sql + " and " + tableName + ".is_province = '" + is_province + "'";
                    }
                    dao.executeBySql(revert_sql);
                }
                // Every release finishes before the first reload, so ranges released by later
                // entries can join in the first rewrite.
                for (int n = 0; n < billGuid.size(); n++) {
                    // printery_id and is_province are filtered here in SQL when given, and the
                    // pair test below does not compare them. When they are empty, rows with
                    // different printery_id or is_province can therefore join.
                    String all_sql = "select * from " + tableName + " where  IS_DELETED=0 and IS_USED=0 " +
                            " and " + tableName + ".rg_code = '" + rg_code + "' and billtype_id ='" +
                            ((XMLData) billGuid.get(n)).get("untax_billname_id").toString() + "' ";
                    if (printery_id != null && !printery_id.equalsIgnoreCase("")) {
                        all_sql = all_sql + " and " + tableName + ".printery_id = '" + printery_id + "'";
                    }
                    if (is_province != null && !is_province.equalsIgnoreCase("")) {
                        all_sql = all_sql + " and " + tableName + ".is_province = '" + is_province + "'";
                    }
                    List all_billdispatch_list = dao.findBySql(all_sql);
                    // As in huihe, there is no restart after a merge: two removals and two appends
                    // keep the size fixed, and the merged record is reached later in the same
                    // scan.
                    for (int i = 0; i < all_billdispatch_list.size(); i++) {
                        for (int j = 0; j < all_billdispatch_list.size(); j++) {
                            // Null placeholders are not tested for here. Calling get on a null
                            // entry throws NullPointerException, and the empty catch at the end of
                            // this block swallows it and moves to the next pair. The same catch
                            // silently skips pairs whose bill numbers are missing or non-numeric.
                            try {
                                XMLData XMLData_point1 = (XMLData) all_billdispatch_list.get(i);
                                XMLData XMLData_point2 = (XMLData) all_billdispatch_list.get(j);
                                BigInteger int_point1_bgn = new BigInteger(XMLData_point1.get("bgn_bill_no").toString());
                                BigInteger int_point1_end = new BigInteger(XMLData_point1.get("end_bill_no").toString());
                                BigInteger int_point2_bgn = new BigInteger(XMLData_point2.get("bgn_bill_no").toString());
                                BigInteger int_point2_end = new BigInteger(XMLData_point2.get("end_bill_no").toString());
                                XMLData XMLData_newPoint = new XMLData();
                                if ((int_point1_end.add(new BigInteger("1"))).equals(int_point2_bgn)) {
                                    if ((Util.UIValueToDBValue(XMLData_point1.get("is_used"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_used"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("is_deleted"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_deleted"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("canusedate"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("canusedate"), "")))) {
                                        XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id").toString());
                                        XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code").toString());
                                        XMLData_newPoint.put("billtype_id", XMLData_point1.get("billtype_id").toString());
                                        XMLData_newPoint.put("main_id", XMLData_point1.get("main_id").toString());
                                        XMLData_newPoint.put("is_used", XMLData_point1.get("is_used").toString());
                                        XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted").toString());
                                        XMLData_newPoint.put("bgn_bill_no", XMLData_point1.get("bgn_bill_no").toString());
                                        XMLData_newPoint.put("end_bill_no", XMLData_point2.get("end_bill_no").toString());
                                        // canusedate, printery_id and is_province come from point2
                                        // while the other attributes come from point1. printery_id
                                        // and is_province must be non-null for toString, or the
                                        // pair is skipped by the catch before any removal.
                                        XMLData_newPoint.put("canusedate", XMLData_point2.get("canusedate"));
                                        XMLData_newPoint.put("printery_id", XMLData_point2.get("printery_id").toString());
                                        XMLData_newPoint.put("is_province", XMLData_point2.get("is_province").toString());
                                        if (i > j) {
                                            try {
                                                all_billdispatch_list.remove(i);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                all_billdispatch_list.remove(j);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                all_billdispatch_list.remove(j);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                all_billdispatch_list.remove(i);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Padding with null keeps the list size unchanged for the
                                        // loop bounds.
                                        all_billdispatch_list.add(XMLData_newPoint);
                                        all_billdispatch_list.add(null);
                                    }
                                }
                                // Subtracting -1 adds one: point2 ends just before point1 starts,
                                // so the merged range runs from point2's start to point1's end.
                                if ((int_point2_end.subtract(new BigInteger("-1"))).equals(int_point1_bgn)) {
                                    if ((Util.UIValueToDBValue(XMLData_point1.get("is_used"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_used"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("is_deleted"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("is_deleted"), ""))) &&
                                            (Util.UIValueToDBValue(XMLData_point1.get("canusedate"), "").equalsIgnoreCase(Util.UIValueToDBValue(XMLData_point2.get("canusedate"), "")))) {
                                        XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id").toString());
                                        XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code").toString());
                                        XMLData_newPoint.put("billtype_id", XMLData_point1.get("billtype_id").toString());
                                        XMLData_newPoint.put("main_id", XMLData_point1.get("main_id").toString());
                                        XMLData_newPoint.put("is_used", XMLData_point1.get("is_used").toString());
                                        XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted").toString());
                                        XMLData_newPoint.put("bgn_bill_no", XMLData_point2.get("bgn_bill_no").toString());
                                        XMLData_newPoint.put("end_bill_no", XMLData_point1.get("end_bill_no").toString());
                                        XMLData_newPoint.put("canusedate", XMLData_point2.get("canusedate"));
                                        XMLData_newPoint.put("printery_id", XMLData_point2.get("printery_id").toString());
                                        XMLData_newPoint.put("is_province", XMLData_point2.get("is_province").toString());
                                        if (i > j) {
                                            try {
                                                all_billdispatch_list.remove(i);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                all_billdispatch_list.remove(j);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                all_billdispatch_list.remove(j);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                all_billdispatch_list.remove(i);
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        all_billdispatch_list.add(XMLData_newPoint);
                                        all_billdispatch_list.add(null);
                                    }
                                }
                            } catch (RuntimeException e) {
                            }
                        }
                    }
                    // As in joinBillArea, only the scope's unused rows are deleted, with no
                    // is_deleted condition.
                    String updateArea_sql = "delete from " + tableName + " where is_used=0 and billtype_id ='" +
                            ((XMLData) billGuid.get(n)).get("untax_billname_id").toString() + "'  and " + tableName + ".rg_code = '" + rg_code + "'";
                    if (printery_id != null && !printery_id.equalsIgnoreCase("")) {
                        updateArea_sql = updateArea_sql + " and " + tableName + ".printery_id = '" + printery_id + "'";
                    }
                    if (is_province != null && !is_province.equalsIgnoreCase("")) {
                        updateArea_sql = updateArea_sql + " and " + tableName + ".is_province = '" + is_province + "'";
                    }
                    dao.executeBySql(updateArea_sql);
                    for (int i = 0; i < all_billdispatch_list.size(); i++) {
                        if (all_billdispatch_list.get(i) != null) {
                            XMLData tempData = (XMLData) all_billdispatch_list.get(i);
                            String insertArea_sql;
                            // The positional VALUES list needs a table with exactly these eleven
                            // columns in this order; is_used and is_deleted are forced to '0'.
                            insertArea_sql = "insert into " + tableName + " values(" +
                                    "'" + tempData.get("chr_id").toString() + "'," +
                                    "'" + tempData.get("rg_code").toString() + "'," +
                                    "'" + tempData.get("billtype_id").toString() + "'," +
                                    "'" + tempData.get("bgn_bill_no").toString() + "'," +
                                    "'" + tempData.get("end_bill_no").toString() + "'," +
                                    "'" + tempData.get("main_id").toString() + "'," +
                                    "'0',"
                                    + "'0',"
                                    + "'" + Util.UIValueToDBValue(tempData.get("canusedate"), "") + "'," +
                                    "'" + tempData.get("printery_id").toString() + "'," +
                                    "'" + tempData.get("is_province").toString() + "'" + ")";
                            // Each insert statement is echoed to standard output before it runs.
                            System.out.println("insertArea_sql : " + insertArea_sql);
                            dao.executeBySql(insertArea_sql);
                        }
                    }
                }
            }
        } catch (Exception err) {
            System.out.println("joinBillArea : " + err.toString());
            throw err;
        }
    }

    /**
     * Finds a free row that encloses a requested range and splits it. The returned list holds, in
     * order: status "1" if a row was split or "0" if none, the requested piece, the leftover
     * pieces, every unused live row of the type and region, and the rows that enclose both bgn and
     * end. Only the first enclosing row is split.
     */
    public static List getAllAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, String en_id,
                                      String canusedate, GeneralDAO dao) throws Exception {
        List rList = new ArrayList();
        List nList = new ArrayList();
        List list_returnall = new ArrayList();
        try {
            // bgn and end are parsed before any query, so non-numeric text fails here with
            // NumberFormatException; the same strings are later spliced unquoted into the BETWEEN
            // conditions.
            BigInteger sBgn = new BigInteger(bgn);
            BigInteger sEnd = new BigInteger(end);
            List list;
            List all_list;
            // A row qualifies only when it contains both bgn and end, so two adjacent rows that
            // together cover the request do not match. The join to UNTAX_BILLNAME keeps only rows
            // whose BILLTYPE_ID appears there as CHR_ID.
            String w_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id + "' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " +
                    "  and " + tableName + ".IS_USED=0 and " + "" + tableName + ".IS_DELETED=0 " +
                    " and " + bgn + "  between bgn_bill_no and end_bill_no " +
                    " and " + end + "  between bgn_bill_no and end_bill_no" + " and " + tableName + ".rg_code = '" + rg_code + "'";
            // The optional filters apply only when non-empty, with single quotes doubled as SQL
            // string literals require.
            if (en_id != null && !en_id.equals("")) {
                w_sql = w_sql + " and " + tableName + ".en_id = '" + en_id.replace("'", "''") + "'";
            }
            if (canusedate != null && !canusedate.equals("")) {
                w_sql = w_sql + " and " + tableName + ".canusedate = '" + canusedate.replace("'", "''") + "'";
            }

            // The same filters without the range condition give every free row of the scope,
            // returned to the caller at index 3.
            String all_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id + "' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " +
                    "  and " + tableName + ".IS_USED=0 and " + "" + tableName + ".IS_DELETED=0 " +
                    " and " + tableName + ".rg_code = '" + rg_code + "'";
            if (en_id != null && !en_id.equals("")) {
                all_sql = all_sql + " and " + tableName + ".en_id = '" + en_id.replace("'", "''") + "'";
            }
            if (canusedate != null && !canusedate.equals("")) {
                all_sql = all_sql + " and " + tableName + ".canusedate = '" + canusedate.replace("'", "''") + "'";
            }
            String status = "0";

            list = dao.findBySql(w_sql);
            // A null result from the DAO becomes an exception; an empty list does not, and leads
            // to status "0" with empty piece lists.
            if (list == null) {
                throw new Exception("网络有问题！");
            }
            all_list = dao.findBySql(all_sql);

            // The bounds are re-checked in exact arithmetic. BigInteger.compareTo returns only -1,
            // 0 or 1, so the test reads bgn >= row start and end <= row end.
            for (int i = 0; i < list.size(); i++) {
                XMLData billData = (XMLData) list.get(i);
                // A null bound or chr_id on a candidate row throws at toString and aborts the
                // lookup.
                BigInteger bill_bgn = new BigInteger(billData.get("bgn_bill_no").toString());
                BigInteger bill_end = new BigInteger(billData.get("end_bill_no").toString());
                String chr_id = billData.get("chr_id").toString();
                if (((sBgn.compareTo(bill_bgn) == 1) || (sBgn.compareTo(bill_bgn) == 0)) &&
                        ((sEnd.compareTo(bill_end) == 0) || (sEnd.compareTo(bill_end) == -1))) {
                    // The requested piece keeps the enclosing row's chr_id and attributes, with
                    // the row's billtype_id under the key untax_billname_id and the bounds under
                    // bgn and end.
                    XMLData tData = new XMLData();
                    tData.put("bgn", "" + sBgn);
                    tData.put("end", "" + sEnd);
                    tData.put("chr_id", chr_id);
                    tData.put("rg_code", billData.get("rg_code"));
                    tData.put("untax_billname_id", billData.get("billtype_id"));
                    tData.put("main_id", billData.get("main_id"));
                    tData.put("en_id", billData.get("en_id"));
                    tData.put("canusedate", billData.get("canusedate"));
                    tData.put("user_id", billData.get("user_id"));
                    tData.put("printery_id", billData.get("printery_id"));
                    tData.put("is_province", billData.get("is_province"));
                    rList.add(tData);
                    status = "1";
                    // A left leftover exists only when the request starts after the row does: for
                    // row 1001-2000 and request 1200-1299 it is 1001-1199. Its end is stored as a
                    // BigInteger while its bgn is a String.
                    if ((sBgn.subtract(bill_bgn)).compareTo(new BigInteger("0")) == 1) {
                        XMLData nData = new XMLData();
                        nData.put("bgn", "" + bill_bgn);
                        nData.put("end", sBgn.subtract(new BigInteger("1")));
                        nData.put("chr_id", chr_id);
                        nData.put("rg_code", billData.get("rg_code"));
                        nData.put("untax_billname_id", billData.get("billtype_id"));
                        nData.put("main_id", billData.get("main_id"));
                        nData.put("en_id", billData.get("en_id"));
                        nData.put("canusedate", billData.get("canusedate"));
                        nData.put("user_id", billData.get("user_id"));
                        nData.put("printery_id", billData.get("printery_id"));
                        nData.put("is_province", billData.get("is_province"));
                        nList.add(nData);
                    }
                    // A right leftover exists only when the row ends after the request: in the
                    // same example it is 1300-2000. Its bgn is a BigInteger, and unlike the left
                    // piece it carries no main_id key. A request equal to the whole row yields no
                    // leftovers.
                    if ((bill_end.subtract(sEnd)).compareTo(new BigInteger("0")) == 1) {
                        XMLData nData = new XMLData();
                        nData.put("bgn", sEnd.add(new BigInteger("1")));
                        nData.put("end", "" + bill_end);
                        nData.put("chr_id", chr_id);
                        nData.put("rg_code", billData.get("rg_code"));
                        nData.put("untax_billname_id", billData.get("billtype_id"));
                        nData.put("en_id", billData.get("en_id"));
                        nData.put("canusedate", billData.get("canusedate"));
                        nData.put("user_id", billData.get("user_id"));
                        nData.put("printery_id", billData.get("printery_id"));
                        nData.put("is_province", billData.get("is_province"));
                        nList.add(nData);
                    }

                    // Stops at the first enclosing row, so at most one row is split even if
                    // several overlapping rows match.
                    break;
                }
            }

            // add(0, ...) on the empty list puts status first, followed by the four lists at
            // indexes 1 to 4.
            list_returnall.add(0, status);
            list_returnall.add(rList);
            list_returnall.add(nList);
            list_returnall.add(all_list);
            list_returnall.add(list);
            return list_returnall;
        } catch (Exception err) {
            throw err;
        }
    }

    /**
     * Performs the same split as getAllAreaInfo with en_id and canusedate filters, but neither
     * query restricts rg_code, so the enclosing rows and the full list at index 3 can come from
     * any region.
     */
    public static List getAllAreaInfoWithoutRGCode(String billType_id, String tableName, String bgn, String end, String en_id,
                                                   String canusedate, GeneralDAO dao) throws Exception {
        List rList = new ArrayList();
        List nList = new ArrayList();
        List list_returnall = new ArrayList();
        try {
            // Parsing up front rejects non-numeric bgn or end before they are spliced unquoted
            // into the query.
            BigInteger sBgn = new BigInteger(bgn);
            BigInteger sEnd = new BigInteger(end);
            List list;
            List all_list;
            String w_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id + "' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " +
                    "  and " + tableName + ".IS_USED=0 and " + "" + tableName + ".IS_DELETED=0 " +
                    " and " + bgn + "  between bgn_bill_no and end_bill_no " +
                    " and " + end + "  between bgn_bill_no and end_bill_no";
            if (en_id != null && !en_id.equals("")) {
                w_sql = w_sql + " and " + tableName + ".en_id = '" + en_id.replace("'", "''") + "'";
            }
            if (canusedate != null && !canusedate.equals("")) {
                w_sql = w_sql + " and " + tableName + ".canusedate = '" + canusedate.replace("'", "''") + "'";
            }

            String all_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id + "' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " +
                    "  and " + tableName + ".IS_USED=0 and " + "" + tableName + ".IS_DELETED=0 ";
            if (en_id != null && !en_id.equals("")) {
                all_sql = all_sql + " and " + tableName + ".en_id = '" + en_id.replace("'", "''") + "'";
            }
            if (canusedate != null && !canusedate.equals("")) {
                all_sql = all_sql + " and " + tableName + ".canusedate = '" + canusedate.replace("'", "''") + "'";
            }
            String status = "0";

            // A null result raises an exception; an empty result returns status "0" with empty
            // piece lists.
            list = dao.findBySql(w_sql);
            if (list == null) {
                throw new Exception("网络有问题！");
            }
            all_list = dao.findBySql(all_sql);

            for (int i = 0; i < list.size(); i++) {
                XMLData billData = (XMLData) list.get(i);
                BigInteger bill_bgn = new BigInteger(billData.get("bgn_bill_no").toString());
                BigInteger bill_end = new BigInteger(billData.get("end_bill_no").toString());
                String chr_id = billData.get("chr_id").toString();
                // The first row that contains the whole request is split exactly as in
                // getAllAreaInfo. For example, row 1-500 and request 1-100 give the piece 1-100
                // and only a right leftover, 101-500.
                if (((sBgn.compareTo(bill_bgn) == 1) || (sBgn.compareTo(bill_bgn) == 0)) &&
                        ((sEnd.compareTo(bill_end) == 0) || (sEnd.compareTo(bill_end) == -1))) {
                    XMLData tData = new XMLData();
                    tData.put("bgn", "" + sBgn);
                    tData.put("end", "" + sEnd);
                    tData.put("chr_id", chr_id);
                    tData.put("rg_code", billData.get("rg_code"));
                    tData.put("untax_billname_id", billData.get("billtype_id"));
                    tData.put("main_id", billData.get("main_id"));
                    tData.put("en_id", billData.get("en_id"));
                    tData.put("canusedate", billData.get("canusedate"));
                    tData.put("user_id", billData.get("user_id"));
                    tData.put("printery_id", billData.get("printery_id"));
                    tData.put("is_province", billData.get("is_province"));
                    rList.add(tData);
                    status = "1";
                    if ((sBgn.subtract(bill_bgn)).compareTo(new BigInteger("0")) == 1) {
                        XMLData nData = new XMLData();
                        nData.put("bgn", "" + bill_bgn);
                        nData.put("end", sBgn.subtract(new BigInteger("1")));
                        nData.put("chr_id", chr_id);
                        nData.put("rg_code", billData.get("rg_code"));
                        nData.put("untax_billname_id", billData.get("billtype_id"));
                        nData.put("main_id", billData.get("main_id"));
                        nData.put("en_id", billData.get("en_id"));
                        nData.put("canusedate", billData.get("canusedate"));
                        nData.put("user_id", billData.get("user_id"));
                        nData.put("printery_id", billData.get("printery_id"));
                        nData.put("is_province", billData.get("is_province"));
                        nList.add(nData);
                    }
                    // The right leftover omits main_id here too.
                    if ((bill_end.subtract(sEnd)).compareTo(new BigInteger("0")) == 1) {
                        XMLData nData = new XMLData();
                        nData.put("bgn", sEnd.add(new BigInteger("1")));
                        nData.put("end", "" + bill_end);
                        nData.put("chr_id", chr_id);
                        nData.put("rg_code", billData.get("rg_code"));
                        nData.put("untax_billname_id", billData.get("billtype_id"));
                        nData.put("en_id", billData.get("en_id"));
                        nData.put("canusedate", billData.get("canusedate"));
                        nData.put("user_id", billData.get("user_id"));
                        nData.put("printery_id", billData.get("printery_id"));
                        nData.put("is_province", billData.get("is_province"));
                        nList.add(nData);
                    }

                    break;
                }
            }

            // Same five-slot layout as getAllAreaInfo.
            list_returnall.add(0, status);
            list_returnall.add(rList);
            list_returnall.add(nList);
            list_returnall.add(all_list);
            list_returnall.add(list);
            return list_returnall;
        } catch (Exception err) {
            throw err;
        }
    }

    /**
     * Puts returned ranges back into the unused pool of one region, bill type and optional
     * enterprise. Like joinBillArea, it first clears is_used on rows that match an entry exactly.
     * It then appends entries that no unused row covers, merges touching ranges in place without
     * comparing any attribute, and rewrites the scope with eight positional values.
     */
    public static void joinBillAreaGoback(String tableName, List billGuid, GeneralDAO dao, String rg_code, String en_id)
            throws Exception {
        try {
            if ((billGuid != null) && (billGuid.size() > 0)) {
                for (int n = 0; n < billGuid.size(); n++) {
                    // The bounds are normalized through BigInteger before the update, which also
                    // rejects non-numeric text.
                    String str_bgn = new BigInteger(((XMLData) billGuid.get(n)).get("bgn_bill_no").toString()).toString();
                    String str_end = new BigInteger(((XMLData) billGuid.get(n)).get("end_bill_no").toString()).toString();
                    String revert_sql = "update " + tableName + " set is_used=0  where  is_deleted=0  and bgn_bill_no = '" +
                            str_bgn + "' and end_bill_no='" + str_end + "' " +
                            " and " + tableName + ".rg_code = '" + rg_code + "' and  billType_id='" +
                            ((XMLData) billGuid.get(n)).get("untax_billname_id").toString() + "' ";
                    if (en_id != null && !en_id.equals("")) {
                        revert_sql = revert_sql + " and " + tableName + ".en_id = '" + en_id + "'";
                    }
                    dao.executeBySql(revert_sql);
                }

                for (int n = 0; n < billGuid.size(); n++) {
                    String all_sql = "select * from " + tableName + " where IS_DELETED=0 and IS_USED=0 " +
                            " and " + tableName + ".rg_code = '" + rg_code + "' and billtype_id ='" +
                            ((XMLData) billGuid.get(n)).get("untax_billname_id").toString() + "' ";
                    if (en_id != null && !en_id.equals("")) {
                        all_sql = all_sql + " and " + tableName + ".en_id = '" + en_id + "'";
                    }
                    // The loaded unused live rows form the base list; the caller's entries of the
                    // same bill type are added to it next.
                    List all_billdispatch_list = dao.findBySql(all_sql);

                    // Only entries whose untax_billname_id matches entry n are considered, so each
                    // bill type's list gets all of that type's returned ranges at once.
                    for (int m = 0; m < billGuid.size(); m++) {
                        XMLData lsdata = (XMLData) billGuid.get(m);
                        if (!lsdata.get("untax_billname_id").toString().equals(((XMLData) billGuid.get(n)).get("untax_billname_id").toString()))
                            continue;
                        // Writes rg_code and en_id into the caller's own XMLData objects, so these
                        // keys stay changed after the method returns.
                        lsdata.put("rg_code", rg_code);
                        lsdata.put("en_id", en_id);
                        BigInteger lsbgn = new BigInteger(lsdata.get("bgn_bill_no").toString());
                        BigInteger lsend = new BigInteger(lsdata.get("end_bill_no").toString());

                        // An entry is appended only if no row already in the list contains it
                        // entirely, so a range just reset by the update above, or an entry
                        // appended earlier in this loop, is not added twice. An appended entry
                        // that reaches the insert must carry chr_id, billtype_id and main_id,
                        // because they are read with toString.
                        boolean covered = false;
                        for (int t = 0; t < all_billdispatch_list.size(); t++) {
                            XMLData lsall = (XMLData) all_billdispatch_list.get(t);
                            BigInteger lsallbgn = new BigInteger(lsall.get("bgn_bill_no").toString());
                            BigInteger lsallend = new BigInteger(lsall.get("end_bill_no").toString());
                            // Containment means lsbgn >= row start and lsend <= row end; an entry
                            // that only partly overlaps a row is still appended.
                            if (((lsbgn.compareTo(lsallbgn) == 1) || (lsbgn.compareTo(lsallbgn) == 0)) && ((lsend.compareTo(lsallend) == -1) || (lsend.compareTo(lsallend) == 0))) {
                                covered = true;
                                break;
                            }
                        }
                        if (!covered)
                            all_billdispatch_list.add(lsdata);
                    }

                    int over = all_billdispatch_list.size();
                    // Merges happen in place: the joined record replaces entry i, entry j is
                    // removed, and j restarts at 0 so the new record is tested against every row
                    // again. If j was below i, removing j shifts the joined record down one slot,
                    // so i is decremented to keep pointing at it.
                    for (int i = 0; i < over && i < all_billdispatch_list.size(); i++) {
                        for (int j = 0; j < all_billdispatch_list.size(); j++) {
                            XMLData XMLData_point1 = (XMLData) all_billdispatch_list.get(i);
                            XMLData XMLData_point2 = (XMLData) all_billdispatch_list.get(j);
                            BigInteger int_point1_bgn = new BigInteger(XMLData_point1.get("bgn_bill_no").toString());
                            BigInteger int_point1_end = new BigInteger(XMLData_point1.get("end_bill_no").toString());
                            BigInteger int_point2_bgn = new BigInteger(XMLData_point2.get("bgn_bill_no").toString());
                            BigInteger int_point2_end = new BigInteger(XMLData_point2.get("end_bill_no").toString());
                            XMLData XMLData_newPoint = new XMLData();
                            // No attribute is compared, so any two touching unused ranges of the
                            // type join. This forward case resets main_id, is_used and is_deleted
                            // to "0" on the joined record, while the mirror case below copies them
                            // from point1.
                            if ((int_point1_end.add(new BigInteger("1"))).equals(int_point2_bgn)) {
                                XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id").toString());
                                XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code").toString());
                                XMLData_newPoint.put("billtype_id", XMLData_point1.get("billtype_id").toString());
                                XMLData_newPoint.put("main_id", "0");
                                XMLData_newPoint.put("is_used", "0");
                                XMLData_newPoint.put("is_deleted", "0");
                                XMLData_newPoint.put("bgn_bill_no", XMLData_point1.get("bgn_bill_no").toString());
                                XMLData_newPoint.put("end_bill_no", XMLData_point2.get("end_bill_no").toString());
                                all_billdispatch_list.set(i, XMLData_newPoint);
                                all_billdispatch_list.remove(j);
                                if (j < i)
                                    i--;
                                j = -1;
                                over++;
                            }
                            // Subtracting -1 adds one: point2 ends just before point1 starts, so
                            // the joined range runs from point2's start to point1's end. With 1-10
                            // at i and 11-20 at j the forward test fires; with 11-20 at i and 1-10
                            // at j this one does, and both give 1-20.
                            if ((int_point2_end.subtract(new BigInteger("-1"))).equals(int_point1_bgn)) {
                                XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id").toString());
                                XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code").toString());
                                XMLData_newPoint.put("billtype_id", XMLData_point1.get("billtype_id").toString());
                                XMLData_newPoint.put("main_id", XMLData_point1.get("main_id").toString());
                                XMLData_newPoint.put("is_used", XMLData_point1.get("is_used").toString());
                                XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted").toString());
                                XMLData_newPoint.put("bgn_bill_no", XMLData_point2.get("bgn_bill_no").toString());
                                XMLData_newPoint.put("end_bill_no", XMLData_point1.get("end_bill_no").toString());
                                all_billdispatch_list.set(i, XMLData_newPoint);
                                all_billdispatch_list.remove(j);
                                if (j < i)
                                    i--;
                                j = -1;
                                over += 2;
                            }
                        }

                    }

                    // Deletes the scope's unused rows, including any marked is_deleted=1 since
                    // there is no is_deleted condition, before writing the merged list back.
                    String updateArea_sql = "delete from " + tableName + " where is_used=0 and billtype_id ='" +
                            ((XMLData) billGuid.get(n)).get("untax_billname_id").toString() + "'  and " + tableName + ".rg_code = '" + rg_code + "'";
                    if (en_id != null && !en_id.equals("")) {
                        updateArea_sql = updateArea_sql + " and " + tableName + ".en_id = '" + en_id + "'";
                    }
                    dao.executeBySql(updateArea_sql);

                    // This list holds no nulls, because merges here remove entries instead of
                    // padding them. The positional VALUES needs a table with exactly eight
                    // columns, and is_used and is_deleted are written as '0'.
                    for (int i = 0; i < all_billdispatch_list.size(); i++) {
                        XMLData tempData = (XMLData) all_billdispatch_list.get(i);
                        String insertArea_sql = "insert into " + tableName + " values(" +
                                "'" + tempData.get("chr_id").toString() + "'," +
                                "'" + tempData.get("rg_code").toString() + "'," +
                                "'" + tempData.get("billtype_id").toString() + "'," +
                                "'" + tempData.get("bgn_bill_no").toString() + "'," +
                                "'" + tempData.get("end_bill_no").toString() + "'," +
                                "'" + tempData.get("main_id").toString() + "'," +
                                "'0'," +
                                "'0')";
                        dao.executeBySql(insertArea_sql);
                    }
                }
            }
        } catch (Exception err) {
            throw err;
        }
    }

    /**
     * A variant of the split lookup that also filters by user_id when it is non-empty. The records
     * built here carry en_id, user_id and canusedate but no printery_id or is_province.
     */
    public static List getAllAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, String en_id,
                                      String user_id, String canusedate, GeneralDAO dao) throws Exception {
        List rList = new ArrayList();
        List nList = new ArrayList();
        List list_returnall = new ArrayList();
        try {
            BigInteger sBgn = new BigInteger(bgn);
            BigInteger sEnd = new BigInteger(end);
            List list;
            List all_list;
            String w_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id + "' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " +
                    "  and " + tableName + ".IS_USED=0 and " + "" + tableName + ".IS_DELETED=0 " +
                    " and " + bgn + "  between bgn_bill_no and end_bill_no " +
                    " and " + end + "  between bgn_bill_no and end_bill_no" + " and " + tableName + ".rg_code = '" + rg_code + "'";
            // canusedate narrows only this enclosing-row query; the full-list query below has no
            // canusedate condition.
            if (canusedate != null && !canusedate.equalsIgnoreCase("")) {
                w_sql = w_sql + " and " + tableName + ".canusedate ='" + canusedate.replace("'", "''") + "'";
            }
            if (en_id != null && !en_id.equalsIgnoreCase("")) {
                w_sql = w_sql + " and " + tableName + ".en_id = '" + en_id.replace("'", "''") + "'";
            }
            if (user_id != null && !user_id.equalsIgnoreCase("")) {
                w_sql = w_sql + " and " + tableName + ".user_id = '" + user_id.replace("'", "''") + "'";
            }

            // The full list returned at index 3 is filtered by region, bill type, en_id and
            // user_id only.
            String all_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id + "' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " +
                    "  and " + tableName + ".IS_USED=0 and " + "" + tableName + ".IS_DELETED=0 " +
                    " and " + tableName + ".rg_code = '" + rg_code + "'";
            if (en_id != null && !en_id.equalsIgnoreCase("")) {
                all_sql = all_sql + " and " + tableName + ".en_id = '" + en_id.replace("'", "''") + "'";
            }
            if (user_id != null && !user_id.equalsIgnoreCase("")) {
                all_sql = all_sql + " and " + tableName + ".user_id = '" + user_id.replace("'", "''") + "'";
            }
            String status = "0";

            // A null DAO result raises an exception; otherwise status stays "0" until an enclosing
            // row is found.
            list = dao.findBySql(w_sql);
            if (list == null) {
                throw new Exception("网络有问题！");
            }
            all_list = dao.findBySql(all_sql);

            for (int i = 0; i < list.size(); i++) {
                XMLData billData = (XMLData) list.get(i);
                BigInteger bill_bgn = new BigInteger(billData.get("bgn_bill_no").toString());
                BigInteger bill_end = new BigInteger(billData.get("end_bill_no").toString());
                String chr_id = billData.get("chr_id").toString();
                // Uses the same containment test and split as the other overloads; for row 500-599
                // and request 500-599, only the requested piece is produced and nList stays empty.
                if (((sBgn.compareTo(bill_bgn) == 1) || (sBgn.compareTo(bill_bgn) == 0)) &&
                        ((sEnd.compareTo(bill_end) == 0) || (sEnd.compareTo(bill_end) == -1))) {
                    XMLData tData = new XMLData();
                    tData.put("bgn", "" + sBgn);
                    tData.put("end", "" + sEnd);
                    tData.put("chr_id", chr_id);
                    tData.put("rg_code", billData.get("rg_code"));
                    tData.put("untax_billname_id", billData.get("billtype_id"));
                    tData.put("main_id", billData.get("main_id"));
                    tData.put("en_id", billData.get("en_id"));
                    tData.put("user_id", billData.get("user_id"));
                    tData.put("canusedate", billData.get("canusedate"));
                    rList.add(tData);
                    status = "1";
                    if ((sBgn.subtract(bill_bgn)).compareTo(new BigInteger("0")) == 1) {
                        XMLData nData = new XMLData();
                        nData.put("bgn", "" + bill_bgn);
                        nData.put("end", sBgn.subtract(new BigInteger("1")));
                        nData.put("chr_id", chr_id);
                        nData.put("rg_code", billData.get("rg_code"));
                        nData.put("untax_billname_id", billData.get("billtype_id"));
                        nData.put("main_id", billData.get("main_id"));
                        nData.put("en_id", billData.get("en_id"));
                        nData.put("user_id", billData.get("user_id"));
                        nData.put("canusedate", billData.get("canusedate"));
                        nList.add(nData);
                    }
                    // The right leftover has no main_id key, and its bgn is a BigInteger one past
                    // the request's end.
                    if ((bill_end.subtract(sEnd)).compareTo(new BigInteger("0")) == 1) {
                        XMLData nData = new XMLData();
                        nData.put("bgn", sEnd.add(new BigInteger("1")));
                        nData.put("end", "" + bill_end);
                        nData.put("chr_id", chr_id);
                        nData.put("rg_code", billData.get("rg_code"));
                        nData.put("untax_billname_id", billData.get("billtype_id"));
                        nData.put("en_id", billData.get("en_id"));
                        nData.put("user_id", billData.get("user_id"));
                        nData.put("canusedate", billData.get("canusedate"));
                        nList.add(nData);
                    }

                    break;
                }
            }

            list_returnall.add(0, status);
            list_returnall.add(rList);
            list_returnall.add(nList);
            list_returnall.add(all_list);
            list_returnall.add(list);
            return list_returnall;
        } catch (Exception err) {
            // Prints a tagged message to standard output, then rethrows the original exception.
            System.out.println("区间判断 - getAllAreaInfo : " + err.toString());
            throw err;
        }
    }

    //获取两张表中与 [bgn, end] 相交的区间
    public static List getTwoArea(String bgn, String end, String[] tableNames, String whereSql, String whereSqlTwo, GeneralDAO dao) throws Exception {
        List allList = new ArrayList();
        try {
            List OneList = new ArrayList();
            List TwoList = new ArrayList();
            // tableNames needs at least two entries; only the first two are used.
            String tableOne = tableNames[0];
            String tableTwo = tableNames[1];
//			第一种 在区间内
            String sql = "select bgn_bill_no ,end_bill_no from " + tableOne + " where 1=1  and " + bgn + " >= bgn_bill_no and  " + end + " <=end_bill_no " + whereSql;
            List tableOneList = dao.findBySql(sql);
            // A null result counts the same as no enclosing row.
            if (tableOneList != null && tableOneList.size() > 0) {
                for (int i = 0; i < tableOneList.size(); i++) {
                    XMLData tableOneXMLData = (XMLData) tableOneList.get(i);
                    XMLData tempXMLData = new XMLData();
                    tempXMLData.put("bgn_bill_no", bgn);
                    tempXMLData.put("end_bill_no", end);
                    OneList.add(tempXMLData);
                }
            } else {
                //			第二种 区间交错
                sql = "select bgn_bill_no ,end_bill_no from " + tableOne + " where 1=1  and " + bgn + " between bgn_bill_no and end_bill_no  " + whereSql;
                tableOneList = dao.findBySql(sql);
                if (tableOneList != null && tableOneList.size() > 0) {
                    for (int i = 0; i < tableOneList.size(); i++) {
                        XMLData tableOneXMLData = (XMLData) tableOneList.get(i);
                        String bgn_bill_no = bgn;
                        String end_bill_no = Util.UIValueToDBValue(tableOneXMLData.get("end_bill_no"), "");
                        XMLData tempXMLData = new XMLData();
                        tempXMLData.put("bgn_bill_no", bgn_bill_no);
                        tempXMLData.put("end_bill_no", end_bill_no);
                        OneList.add(tempXMLData);
                    }

                }
                // Rows containing end are clipped to [row start, end]: row 300-399 with request
                // 150-350 gives 300-350.
                sql = "select bgn_bill_no ,end_bill_no from " + tableOne + " where 1=1  and " + end + " between bgn_bill_no and end_bill_no" + whereSql;
                tableOneList = dao.findBySql(sql);
                if (tableOneList != null && tableOneList.size() > 0) {
                    for (int i = 0; i < tableOneList.size(); i++) {
                        XMLData tableOneXMLData = (XMLData) tableOneList.get(i);
                        String bgn_bill_no = Util.UIValueToDBValue(tableOneXMLData.get("bgn_bill_no"), "");
                        String end_bill_no = end;
                        XMLData tempXMLData = new XMLData();
                        tempXMLData.put("bgn_bill_no", bgn_bill_no);
                        tempXMLData.put("end_bill_no", end_bill_no);
                        OneList.add(tempXMLData);
                    }

                }
                // Rows lying strictly inside the request are taken whole, e.g. row 200-250 for
                // request 150-350. A row that starts exactly at bgn or ends exactly at end is
                // already caught by one of the two queries above, which is why strict comparisons
                // are used here.
                sql = "select bgn_bill_no ,end_bill_no from " + tableOne + " where 1=1  and " + bgn + " < bgn_bill_no and  " + end + " > end_bill_no " + whereSql;
                tableOneList = dao.findBySql(sql);
                if (tableOneList != null && tableOneList.size() > 0) {
                    for (int i = 0; i < tableOneList.size(); i++) {
                        XMLData tableOneXMLData = (XMLData) tableOneList.get(i);
                        String bgn_bill_no = Util.UIValueToDBValue(tableOneXMLData.get("bgn_bill_no"), "");
                        String end_bill_no = Util.UIValueToDBValue(tableOneXMLData.get("end_bill_no"), "");
                        XMLData tempXMLData = new XMLData();
                        tempXMLData.put("bgn_bill_no", bgn_bill_no);
                        tempXMLData.put("end_bill_no", end_bill_no);
                        OneList.add(tempXMLData);
                    }

                }
            }

            // OneList is added at index 0 even when it is empty.
            allList.add(OneList);


//			第二张表
//			第一种 在区间内
            String sql1 = "select bgn_bill_no ,end_bill_no from " + tableTwo + " where 1=1  and " + bgn + " >= bgn_bill_no and  " + end + " <=end_bill_no" + whereSqlTwo;
            List tableTwoList = dao.findBySql(sql1);
            if (tableTwoList != null && tableTwoList.size() > 0) {
                for (int i = 0; i < tableTwoList.size(); i++) {
                    XMLData tableOneXMLData = (XMLData) tableTwoList.get(i);
                    XMLData tempXMLData = new XMLData();
                    tempXMLData.put("bgn_bill_no", bgn);
                    tempXMLData.put("end_bill_no", end);
                    TwoList.add(tempXMLData);
                }
            } else {
                //			第二种 区间交错
                sql1 = "select bgn_bill_no ,end_bill_no from " + tableTwo + " where 1=1   and " + bgn + " between bgn_bill_no and end_bill_no   " + whereSqlTwo;
                tableTwoList = dao.findBySql(sql1);
                if (tableTwoList != null && tableTwoList.size() > 0) {
                    for (int i = 0; i < tableTwoList.size(); i++) {
                        XMLData tableTwoXMLData = (XMLData) tableTwoList.get(i);
                        String bgn_bill_no = bgn;
                        String end_bill_no = Util.UIValueToDBValue(tableTwoXMLData.get("end_bill_no"), "");
                        XMLData tempXMLData = new XMLData();
                        tempXMLData.put("bgn_bill_no", bgn_bill_no);
                        tempXMLData.put("end_bill_no", end_bill_no);
                        TwoList.add(tempXMLData);
                    }

                }
                sql1 = "select bgn_bill_no ,end_bill_no from " + tableTwo + " where 1=1   and " + end + " between bgn_bill_no and end_bill_no   " + whereSqlTwo;
                tableTwoList = dao.findBySql(sql1);
                if (tableTwoList != null && tableTwoList.size() > 0) {
                    for (int i = 0; i < tableTwoList.size(); i++) {
                        XMLData tableTwoXMLData = (XMLData) tableTwoList.get(i);
                        String bgn_bill_no = Util.UIValueToDBValue(tableTwoXMLData.get("bgn_bill_no"), "");
                        String end_bill_no = end;
                        XMLData tempXMLData = new XMLData();
                        tempXMLData.put("bgn_bill_no", bgn_bill_no);
                        tempXMLData.put("end_bill_no", end_bill_no);
                        TwoList.add(tempXMLData);
                    }

                }
                sql1 = "select bgn_bill_no ,end_bill_no from " + tableTwo + " where 1=1  and " + bgn + " < bgn_bill_no and  " + end + " > end_bill_no " + whereSqlTwo;
                tableTwoList = dao.findBySql(sql1);
                if (tableTwoList != null && tableTwoList.size() > 0) {
                    for (int i = 0; i < tableTwoList.size(); i++) {
                        XMLData tableTwoXMLData = (XMLData) tableTwoList.get(i);
                        String bgn_bill_no = Util.UIValueToDBValue(tableTwoXMLData.get("bgn_bill_no"), "");
                        String end_bill_no = Util.UIValueToDBValue(tableTwoXMLData.get("end_bill_no"), "");
                        XMLData tempXMLData = new XMLData();
                        tempXMLData.put("bgn_bill_no", bgn_bill_no);
                        tempXMLData.put("end_bill_no", end_bill_no);
                        TwoList.add(tempXMLData);
                    }

                }
            }


            // TwoList goes to index 1.
            allList.add(TwoList);

        } catch (Exception err) {
            // Prints the stack trace and rethrows; allList is returned only when both tables were
            // read without error.
            err.printStackTrace();
            throw err;
        }
        return allList;

    }
}

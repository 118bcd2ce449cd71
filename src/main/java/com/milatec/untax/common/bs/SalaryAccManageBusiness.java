/*
 * Stores salary-account definitions as XML text inside an Oracle BLOB column of
 * pay_salary_account, one row per account with a generated id and a numeric code. Saving and
 * modifying follow the same sequence: write or reset the row with empty_blob(), select that
 * locator back, stream the XML bytes into it through a vendor BLOB class chosen by server name,
 * then update the column with the filled blob. Loading reads every blob back as a string, and
 * deleting removes rows by an IN list of codes. All JDBC work runs on the connection of a
 * Hibernate session from the injected GeneralDAO, so setGeneralDAO must be called before any other
 * method.
 */
package com.milatec.untax.common.bs;

import com.milatec.pf.gl.core.daosupport.DbUtil;
import com.milatec.pf.util.ParseXML;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.common.conf.PayIDGenerator;
import com.milatec.untax.common.ibs.ISalaryAccManageBusiness;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.BLOB;

import org.hibernate.Session;

import weblogic.jdbc.vendor.oracle.OracleThinBlob;

public class SalaryAccManageBusiness implements ISalaryAccManageBusiness {

	private GeneralDAO generalDAO;

	public void setGeneralDAO(GeneralDAO generalDAO) {
		this.generalDAO = generalDAO;
	}

	/**
	 * 描述:工资账户定义保存
	 */
	public boolean insertSalaryAcc(List defaultList) {
		XMLData allData = new XMLData();
		if (defaultList == null || defaultList.size() == 0)
			return false;

		String payee_account_id = "";
		// The code comes from the codes already stored, computed before this row is inserted.
		String id = PayIDGenerator.generate();
		String code = this.generateCode();
		int n = defaultList.size();
		for (int i = 0; i < n; i++) {
			XMLData data = (XMLData) defaultList.get(i);
			// Only the entry at index 2 supplies payee_account_id from chr_id and receives the new
			// id; entries are stored under keys d0, d1, d2 and so on, the same keys
			// modifySalaryAcc replaces.
			if (i == 2) {
				payee_account_id = data.get("chr_id").toString();
				data.put("id", id);
			}
			allData.put("d" + i, data);
		}

		String xmlStr = "";
		try {
			// If conversion fails the exception is only printed and xmlStr stays empty, so an
			// empty body is written to the blob.
			xmlStr = ParseXML.convertObjToXml(allData, "defaultSet");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Session session = generalDAO.getSession();
		Connection conn = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		Blob blob = null;

		// Oracle needs an existing blob locator before bytes can be streamed in; empty_blob()
		// creates one that the following select returns.
		String sql = "insert into pay_salary_account (id,value,payee_account_id,code) values(?,empty_blob(),?,?)";

		try {
			conn = session.connection();
			pstm = conn.prepareStatement(sql);
			pstm.setString(1, id);
			pstm.setString(2, payee_account_id);
			pstm.setString(3, code);
			pstm.execute();

			String sql1 = "select value from  pay_salary_account where id=?";
			DbUtil.closeStatement(pstm);
			pstm = conn.prepareStatement(sql1);
			pstm.setString(1, id);
			rs = pstm.executeQuery();

			while (rs.next()) {
				blob = rs.getBlob(1);
			}

			OutputStream out = null;
			if (blob == null)
				throw new Exception("查找失败");
			// A null or empty server name defaults to tomcat, which casts to oracle.sql.BLOB; a
			// name containing weblogic casts to OracleThinBlob; a name containing neither leaves
			// out null.
			String server = SessionUtil.getServerInfo();
			if (server == null || server.equals("")) {
				server = "tomcat";
			} else {
				server = server.toLowerCase().toString();
			}

			if (server.indexOf("tomcat") != -1) {
				out = ((BLOB) blob).getBinaryOutputStream();
			}

			if (server.indexOf("weblogic") != -1) {
				out = ((OracleThinBlob) blob).getBinaryOutputStream();
			}

			// getBytes uses the platform default charset, and loadSalaryAcc and modifySalaryAcc
			// decode with new String(bytes), so both sides depend on the same default.
			byte[] bytes = xmlStr.getBytes();
			out.write(bytes);
			out.close();

			// Writes the filled locator back; zero updated rows throws, which the catch turns into
			// a false result.
			String sql2 = "update pay_salary_account set value=? where id=?";
			DbUtil.closeStatement(pstm);
			pstm = conn.prepareStatement(sql2);
			pstm.setBlob(1, blob);
			pstm.setString(2, id);
			int i = pstm.executeUpdate();
			if (i == 0)
				throw new Exception("更新失败");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (session != null)
				generalDAO.closeSession(session);
			DbUtil.closeResultSet(rs);
			DbUtil.closeStatement(pstm);
		}
		return true;
	}

	/**
	 * 描述:装载所有工资账户
	 */
	public List loadSalaryAcc() {
		// Returns one XMLData per row, ordered by code, whose defaultSet value is the stored XML
		// text followed directly by the code, so a caller must split off the trailing code. On any
		// exception the rows collected so far are returned.
		Session session = generalDAO.getSession();
		Connection conn = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		List list = new ArrayList();
		String sql = "select id ,code, value from pay_salary_account order by code ";
		try {
			conn = session.connection();
			pstm = conn.prepareStatement(sql);
			rs = pstm.executeQuery();
			InputStream input = null;

			String server = SessionUtil.getServerInfo();
			while (rs.next()) {
				Blob blob = rs.getBlob("value");
				String code = rs.getString("code");
				// The blob length is cast to int and readNBytes fills the array up to that length.
				byte[] bytes = new byte[(int) blob.length()];
				if (server == null || server.equals("")) {
					server = "tomcat";
				} else {
					server = server.toLowerCase().toString();
				}
				if (server.indexOf("tomcat") != -1) {
					input = ((BLOB) blob).getBinaryStream();
					input.readNBytes(bytes, 0, bytes.length);
				}
				if (server.indexOf("weblogic") != -1) {
					input = blob.getBinaryStream();
					input.readNBytes(bytes, 0, bytes.length);
				}
				input.close();
				XMLData data = new XMLData();
				String xml = new String(bytes);
				data.put("defaultSet", xml + code);
				list.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null)
				generalDAO.closeSession(session);
			DbUtil.closeResultSet(rs);
			DbUtil.closeStatement(pstm);
		}

		return list;
	}

	/**
	 * 描述:删除工资账户
	 */
	public boolean delSalaryAcc(List list) {
		StringBuffer sb = new StringBuffer();
		int n = list.size();
		for (int i = 0; i < n; i++) {
			XMLData data = (XMLData) list.get(i);
			// Each code is quoted with inner single quotes doubled, so codes 001 and O'1 give
			// ,'001','O''1'.
			String code = data.get("code").toString();
			// escape quotes so the code stays a single SQL literal
			sb.append(",'" + code.replace("'", "''") + "'");
		}

		// substring(1) drops the leading comma; an empty list leaves the buffer empty and
		// substring(1, 0) throws StringIndexOutOfBoundsException.
		String codeList = sb.substring(1, sb.length());
		String sql = "delete from pay_salary_account where code in(" + codeList + ")";

		int flag = generalDAO.executeBySql(sql);
		// False only when no row was deleted; one or more deleted rows gives true.
		if (flag == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 描述:修改工资账户
	 */
	
	public boolean modifySalaryAcc(String code, XMLData data) {
		// Reads the stored XML for the code, replaces whichever of d0, d1 and d2 the caller
		// supplies, and rewrites the blob with the same reset, select, stream and update sequence
		// as insertSalaryAcc.
		Session session = generalDAO.getSession();
		Connection conn = session.connection();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		String newStr = "";
		Blob empty_blob = null;
		try {
			pstm = conn.prepareStatement("select value from pay_salary_account where code=?");
			pstm.setString(1, code);
			rs = pstm.executeQuery();
			String server = SessionUtil.getServerInfo();
			while (rs.next()) {
				InputStream input = null;
				Blob blob = rs.getBlob("value");
				byte[] bytes = new byte[(int) blob.length()];
				if (server == null || server.equals("")) {
					server = "tomcat";
				} else {
					server = server.toLowerCase().toString();
				}
				if (server.indexOf("tomcat") != -1) {
					input = ((BLOB) blob).getBinaryStream();
				}
				if (server.indexOf("weblogic") != -1) {
					input = blob.getBinaryStream();
				}
				input.readNBytes(bytes, 0, bytes.length);
				input.close();

				String xml = new String(bytes);
				XMLData tempData = ParseXML.convertXmlToObj(xml);

				// Entries absent from data keep their stored values.
				if (data.get("d0") != null) {
					tempData.remove("d0");
					tempData.put("d0", data.get("d0"));
				}
				if (data.get("d1") != null) {
					tempData.remove("d1");
					tempData.put("d1", data.get("d1"));
				}
				if (data.get("d2") != null) {
					tempData.remove("d2");
					tempData.put("d2", data.get("d2"));
				}
				newStr = ParseXML.convertObjToXml(tempData, "defaultSet");
			}
			// If no row matched the code, newStr stays empty and the following update touches zero
			// rows, which throws and ends in false.
			byte[] newBytes = newStr.getBytes();

			String sql = "update pay_salary_account set value=empty_blob() where code=?";
			DbUtil.closeResultSet(rs);
			DbUtil.closeStatement(pstm);
			pstm = conn.prepareStatement(sql);
			pstm.setString(1, code);
			int i = pstm.executeUpdate();
			if (i == 0)
				throw new Exception("在插入数据中更新数据失败");

			DbUtil.closeStatement(pstm);
			pstm = conn.prepareStatement("select value from pay_salary_account where code=?");
			pstm.setString(1, code);
			rs = pstm.executeQuery();

			OutputStream out = null;
			while (rs.next()) {
				empty_blob = rs.getBlob(1);
			}
			// Repeats the server normalisation because the read loop above may not have run.
			if (server == null || server.equals("")) {
				server = "tomcat";
			} else {
				server = server.toLowerCase().toString();
			}

			if (server.indexOf("tomcat") != -1) {
				out = ((BLOB) empty_blob).getBinaryOutputStream();
			}

			if (server.indexOf("weblogic") != -1) {
				out = ((OracleThinBlob) empty_blob).getBinaryOutputStream();
			}
			out.write(newBytes);
			out.close();

			DbUtil.closeResultSet(rs);
			DbUtil.closeStatement(pstm);
			pstm = conn.prepareStatement("update pay_salary_account set value=? where code=?");
			pstm.setBlob(1, empty_blob);
			pstm.setString(2, code);
			int result = pstm.executeUpdate();
			// True only when the final update touches a row; every other path reaches the closing
			// return false.
			if (result != 0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null)
				generalDAO.closeSession(session);
			DbUtil.closeResultSet(rs);
			DbUtil.closeStatement(pstm);
		}
		return false;
	}

	/**
	 * Returns the first free code in the ordered sequence of existing codes,
	 * zero-padded by the length of the number.
	 */
	public String generateCode() {
		// Codes come back in ascending order and the loop finds the first index i whose stored
		// code differs numerically from i; codes 000, 001, 003 give a mismatch at i = 2 and return
		// 002. A non-numeric code makes parseInt throw NumberFormatException.
		String select_sql = "select code from pay_salary_account order by code";
		List return_list = generalDAO.findBySql(select_sql);
		int i;
		for (i = 0; i < return_list.size(); i++) {
			XMLData data = (XMLData) return_list.get(i);
			String str = data.getSubObject("code").toString();
			if (i != Integer.parseInt(str)) {
				if (0 == i) {
					return ("000");
				}
				// Pads by digit count modulo 3: one digit gets two zeros, two digits one zero,
				// three digits none; i = 1000 has four digits, so it gets two zeros and yields
				// 001000.
				switch ((i + "").length() % 3) {
				case 0:
					return (i + "");
				case 1:
					return ("00" + i);
				case 2:
					return ("0" + i);
				}
			}
		}

		// With no gap, i equals the number of rows, so five codes 000 to 004 return 005.
		switch ((i + "").length() % 3) {
		case 0:
			return (i + "");
		case 1:
			return ("00" + i);
		case 2:
			return ("0" + i);
		}
		// A remainder modulo 3 is always 0, 1 or 2, so one of the cases above returns first.
		return "";
	}
}

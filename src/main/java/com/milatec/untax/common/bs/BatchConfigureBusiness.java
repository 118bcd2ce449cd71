/*
 * Saves and reads XML configuration text held in the BLOB column of pl_configure_batch, and
 * manages codes and names for those rows. setGeneralDAO must run first, since every method goes
 * through the injected DAO. The reading, writing and deleting methods each open a session, work on
 * its JDBC connection, and close the session in finally. saveData inserts or updates a row, then
 * streams the text into that row's BLOB. loadData and loadDefaultData read the first matching row
 * back into an XMLData. generateCode gives new rows a three-digit code, and isExistCode checks for
 * clashes.
 */
package com.milatec.untax.common.bs;

import com.milatec.pf.gl.core.daosupport.DbUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.common.conf.PayIDGenerator;
import com.milatec.untax.common.exception.BaseException;
import com.milatec.untax.common.ibs.IBatchConfigureBusiness;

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

public class BatchConfigureBusiness implements IBatchConfigureBusiness {

	/**
	 * Stays null until setGeneralDAO is called, and every method dereferences it.
	 */
	GeneralDAO dao = null;

	public GeneralDAO getGeneralDAO() {
		return dao;
	}

	public void setGeneralDAO(GeneralDAO generalDAO) {
		dao = generalDAO;
	}

	/**
	 * 保存数据
	 */
	public String saveData(String XMLStr, String name, String id, String type)
			throws Exception {
		// 成功后返回保存数据的id
		String returnId = "";
		Session tmp_session = null;
		PreparedStatement pstmt = null;
		ResultSet rt = null;
		ResultSet rt1 = null;
		try {

			Blob blob = null;
			// 新增语句
			StringBuffer sSql = new StringBuffer();
			sSql.append(" insert into pl_configure_batch ");
			sSql.append(" (id ,code,name,value,type)");
			sSql.append(" values(?,?,?,empty_blob(),?)");
			tmp_session = dao.getSession();
			// 获取tmp_session绑定的连接
			Connection conn = tmp_session.connection();
			// 设置tmp_session绑定的连接的Autocommit属性
			conn.setAutoCommit(false);
			// 通过Id来获取当前文件
			pstmt = conn
					.prepareStatement("select value from pl_configure_batch where id= ? for update");
			// Locks any existing row with the given id. Because autocommit is off, the lock holds
			// for the connection's transaction.
			pstmt.setString(1, id);
			rt = pstmt.executeQuery();
			// 判断有没有,没有则插入,返回Id
			if (!rt.next()) {
				// Repeats until the insert affects a row. Each pass draws a fresh id and asks
				// generateCode for a new code.
				do {
					returnId = PayIDGenerator.generate();
					// 插入新记录,value先置为空blob
					DbUtil.closeStatement(pstmt);
					pstmt = conn.prepareStatement(sSql.toString());
					pstmt.setString(1, returnId);
					// The code always comes from the rule_set sequence, whatever type is passed
					// in.
					pstmt.setString(2, generateCode());
					pstmt.setString(3, name);
					pstmt.setString(4, type);
				} while (0 == pstmt.executeUpdate());
			} else { // 已存在则清空blob并更新名称
				// An existing row keeps its id, code and type. Only the name changes and the value
				// is reset to an empty BLOB.
				returnId = id;
				DbUtil.closeStatement(pstmt);
				pstmt = conn
						.prepareStatement("update pl_configure_batch set value=empty_blob(),name = ? where id= ? ");
				pstmt.setString(1, name);
				pstmt.setString(2, id);
				pstmt.executeUpdate();
			}

			DbUtil.closeStatement(pstmt);
			pstmt = conn
					.prepareStatement("select value from pl_configure_batch where id= ? for update");
			// Fetches the empty BLOB's locator under a row lock, so the bytes can be streamed into
			// that locator.
			pstmt.setString(1, returnId);
			rt1 = pstmt.executeQuery();
			// 通过Id查找当前blob对象
			if (rt1.next()) {
				blob = rt1.getBlob(1);
			}
			if (null != blob) {
				OutputStream out = null;
				// The server name decides which driver BLOB class the locator is cast to. A null
				// or empty name is treated as tomcat.
				String app_server = SessionUtil.getServerInfo();
				if (app_server == null || app_server.equals("")) {
					app_server = "tomcat";
				} else {
					app_server = app_server.toLowerCase().toString();
				}

				if (app_server.indexOf("tomcat") != -1) {
					out = ((oracle.sql.BLOB) blob).getBinaryOutputStream();
				}

				if (app_server.indexOf("weblogic") != -1) {
					out = ((weblogic.jdbc.vendor.oracle.OracleThinBlob) blob)
							.getBinaryOutputStream();
				}
				// 写数据
				byte[] bytes = XMLStr.getBytes(); // 构造XML数据
				// Encodes with the platform default charset. loadData and loadDefaultData decode
				// with the default charset too, so both sides must run with the same one.
				out.write(bytes);
				out.close();
				DbUtil.closeStatement(pstmt);

				pstmt = conn
						.prepareStatement("update pl_configure_batch set value=? where id=?");
				// Writes the filled locator back by id. If no row is updated, an exception is
				// raised.
				pstmt.setBlob(1, blob);
				pstmt.setString(2, returnId);
				int num = pstmt.executeUpdate();
				if (num == 0) {
					throw new Exception("更新失败！");
				}
				return returnId;
			} else {
				return returnId;
			}
		} catch (Exception e) {
			// Every failure is rethrown as a plain Exception that carries only the message, so the
			// original type and stack trace are lost.
			throw new Exception(e.getMessage());
		} finally {
			if (tmp_session != null)
				dao.closeSession(tmp_session);
			DbUtil.closeResultSet(rt);
			DbUtil.closeResultSet(rt1);
			DbUtil.closeStatement(pstmt);

		}
	}

	/**
	 * Reads only the first row that matches code and type. It returns null when no row matches or
	 * when the value column is null. Otherwise the result holds value, id and name.
	 */
	public XMLData loadData(String code, String type) throws Exception {
		Session tmp_session = null;
		PreparedStatement pstmt = null;
		ResultSet rt = null;

		try {
			Blob blob = null;
			tmp_session = dao.getSession();
			// 获取tmp_session绑定的连接
			Connection conn = tmp_session.connection();

			pstmt = conn
					.prepareStatement("select name,id,value from pl_configure_batch where code= ? and  type = ?");
			pstmt.setString(1, code);
			pstmt.setString(2, type);

			rt = pstmt.executeQuery();
			String idString = "";
			String nameString = "";
			if (rt.next()) {
				idString = (String) rt.getObject("id");
				nameString = (String) rt.getObject("name");

				// 获取Blob对象
				blob = rt.getBlob(3);
			}

			if (null != blob) {
				InputStream out = null;
				String app_server = SessionUtil.getServerInfo();
				if (app_server == null || app_server.equals("")) {
					app_server = "tomcat";
				} else {
					app_server = app_server.toLowerCase().toString();
				}
				String strD = "";
				byte[] bytes = null;

				// Reads the whole BLOB into one array, so its length must fit in an int. For
				// example, a 1200-byte value fills a 1200-byte array through readNBytes.
				int iLength = (int) blob.length();
				bytes = new byte[iLength];
				if (app_server.indexOf("tomcat") != -1) {

					out = ((oracle.sql.BLOB) blob).getBinaryStream();
					out.readNBytes(bytes, 0, bytes.length);

				}
				// This branch closes its own stream here. The tomcat stream is closed after
				// decoding.
				if (app_server.indexOf("weblogic") != -1) {

					InputStream input = blob.getBinaryStream();
					input.readNBytes(bytes, 0, bytes.length);
					input.close();

				}
				strD = new String(bytes);
				if (out != null)
					out.close();

				XMLData data = new XMLData();
				data.put("value", strD);
				data.put("id", idString);
				data.put("name", nameString);

				return data;

			} else {
				return null;
			}

		} catch (Exception ex) {
			// Prints the stack trace before rethrowing, which loadDefaultData does not do.
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		} finally {
			if (tmp_session != null)
				dao.closeSession(tmp_session);
			DbUtil.closeResultSet(rt);
			DbUtil.closeStatement(pstmt);

		}
	}

	/**
	 * 按编码(全数字时)或名称读取数据
	 */
	public XMLData loadDefaultData(String name, String type) throws Exception {
		Session tmp_session = null;
		PreparedStatement pstmt = null;
		ResultSet rt = null;

		try {
			Blob blob = null;
			tmp_session = dao.getSession();
			// 获取tmp_session绑定的连接
			Connection conn = tmp_session.connection();
			String sql = "";
			// A name made only of digits is matched against code, and anything else against name.
			// For example, "007" searches code = '007', while "Rule7" searches name = 'Rule7'.
			if (name.matches("[0-9]+")) {
				sql = "select name ,id,value from pl_configure_batch where code = ? and type = ?";
			} else
				sql = "select name,id,value from pl_configure_batch where name =? and type = ?";
			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, name);
			pstmt.setString(2, type);

			rt = pstmt.executeQuery();
			String idString = "";
			String nameString = "";
			if (rt.next()) {
				idString = (String) rt.getObject("id");
				nameString = (String) rt.getObject("name");

				// 获取Blob对象
				blob = rt.getBlob(3);
			}

			if (null != blob) {
				InputStream out = null;
				String app_server = SessionUtil.getServerInfo();
				if (app_server == null || app_server.equals("")) {
					app_server = "tomcat";
				} else {
					app_server = app_server.toLowerCase().toString();
				}
				String strD = "";
				byte[] bytes = null;

				int iLength = (int) blob.length();
				bytes = new byte[iLength];
				if (app_server.indexOf("tomcat") != -1) {

					out = ((oracle.sql.BLOB) blob).getBinaryStream();
					out.readNBytes(bytes, 0, bytes.length);

				}
				if (app_server.indexOf("weblogic") != -1) {

					InputStream input = blob.getBinaryStream();
					input.readNBytes(bytes, 0, bytes.length);
					input.close();

				}
				strD = new String(bytes);
				if (out != null)
					out.close();
				// Closes the statement early. The finally block closes it again through DbUtil.
				pstmt.close();
				XMLData data = new XMLData();
				data.put("value", strD);
				data.put("id", idString);
				data.put("name", nameString);

				return data;

			} else {
				return null;
			}

		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		} finally {
			if (tmp_session != null)
				dao.closeSession(tmp_session);
			DbUtil.closeResultSet(rt);
			DbUtil.closeStatement(pstmt);

		}
	}

	/**
	 * Removes rule_set rows with the given code. It returns true or throws BaseException.
	 */
	public boolean deleteRuleByCode(String Code) {

		Session tmp_session = null;
		PreparedStatement pstmt = null;
		try {
			tmp_session = dao.getSession();
			Connection conn = tmp_session.connection();
			pstmt = conn
					.prepareStatement("delete pl_configure_batch where code= ? and type = 'rule_set' ");
			pstmt.setString(1, Code);
			pstmt.executeQuery();

			pstmt.close();
			return true;

		} catch (Exception e) {

			throw new BaseException(e.getMessage());
		} finally {
			if (tmp_session != null) {
				dao.closeSession(tmp_session);
			}
			DbUtil.closeStatement(pstmt);

		}
	}

	/**
	 * Removes rows matching both name and type. It returns true or throws BaseException.
	 */
	public boolean deleteRuleByName(String name, String type) {

		Session tmp_session = null;
		PreparedStatement pstmt = null;
		try {
			tmp_session = dao.getSession();
			Connection conn = tmp_session.connection();
			pstmt = conn
					.prepareStatement("delete pl_configure_batch where name= ? and type = ? ");
			pstmt.setString(1, name);
			pstmt.setString(2, type);
			pstmt.executeQuery();

			pstmt.close();
			return true;

		} catch (Exception e) {

			throw new BaseException(e.getMessage());
		} finally {
			if (tmp_session != null) {
				dao.closeSession(tmp_session);
			}
			DbUtil.closeStatement(pstmt);

		}
	}

	/**
	 * Walks the rule_set codes in ascending order and returns the first position i whose code does
	 * not equal i, which is the first gap. Every code must parse as an integer. Padding depends on
	 * the digit count mod 3: one digit gets "00", two digits get "0", and three digits stay as
	 * they are. For example, codes 000, 001, 003 mismatch at i=2 and give "002". Codes 000, 001,
	 * 002 have no gap and give "003". At i=1000, four digits mod 3 is 1, giving "001000".
	 */
	public String generateCode() {
		String select_sql = "select code from pl_configure_batch where type = 'rule_set' order by code";
		List return_list = dao.findBySql(select_sql);
		int i = 0;

		// 取第一个未被占用的序号作为编码
		for (; i < return_list.size(); i++) {
			XMLData data = (XMLData) return_list.get(i);
			String str = data.getSubObject("code").toString();
			if (i != Integer.parseInt(str)) {
				if (0 == i)
					return "000";
				switch ((i + "").length() % 3) {
				case 0:
					return i + "";

				case 1:
					return "00" + i;

				case 2:
					return "0" + i;

				default:
					return "";
				}
			}
		}
		switch ((i + "").length() % 3) {
		case 0:
			return i + "";

		case 1:
			return "00" + i;

		case 2:
			return "0" + i;

		default:
			return "";
		}
	}

	/**
	 * sqlStr is pasted verbatim as SQL text between the type filter and "order by". It must
	 * therefore start with its own leading space and conjunction, and end with whitespace. An
	 * empty list replaces null.
	 */
	public List loadAllDataName(String sqlStr) {
		String select_sql = "select * from pl_configure_batch "
				+ " where type = 'rule_set'" + sqlStr + "order by code ";

		List return_list = dao.findBySql(select_sql);

		if (return_list == null)
			return_list = new ArrayList();
		return return_list;

	}

	/**
	 * Same listing as loadAllDataName, but for any type, bound as a parameter rather than pasted.
	 * An empty list replaces null.
	 */
	public List loadDefaultDataName(String defaultType) {
		String select_sql = "select * from pl_configure_batch where type = ? order by code";

		List return_list = dao.findBySql(select_sql, new Object[] { defaultType });
		if (return_list == null)
			return_list = new ArrayList();
		return return_list;
	}

	// 判断code是否重复
	public int isExistCode(String code, String name, String id, String type) {
		List list = null;
		String sql = "";
		// When an id is given, that row is excluded, so an update may keep its own code and name.
		// Without an id, every row of the type counts.
		sql = "select 1 from "
				+ " pl_configure_batch where (code = ? or name = ?) and id <> ? and type = ? ";
		if (null == id || "".equals(id)) {
			sql = "select 1 from"
					+ " pl_configure_batch where (code = ? or name =?) and type = ?";
			list = dao.findBySql(sql, new Object[] { code, name, type });
		} else {
			list = dao.findBySql(sql, new Object[] { code, name, id, type });
		}

		// A null result is treated as no clash. Any matching row gives 1, otherwise 0.
		if (null == list || list.size() == 0) {
			return 0;
		} else {
			return 1;
		}
	}

}

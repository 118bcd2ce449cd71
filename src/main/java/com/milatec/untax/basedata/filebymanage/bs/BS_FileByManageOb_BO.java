/*
 * Stores and reads file attachments as Oracle BLOBs in untax_filebymanage_ob, using plain JDBC on
 * the connection taken from the DAO's session with auto-commit switched off. insertOB adds each
 * attachment in steps: insert a row with an empty BLOB, lock it with select ... for update to get
 * the BLOB, write the bytes through a server-specific stream, then write the BLOB back to the row.
 * getOBByFileId and getOBById read whole BLOBs into byte arrays, and deleteOBById removes every
 * attachment of a file.
 */
package com.milatec.untax.basedata.filebymanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManageOb;
import com.milatec.untax.util.DateTimeUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.BLOB;

import weblogic.jdbc.vendor.oracle.OracleThinBlob;

public class BS_FileByManageOb_BO implements IBS_FileByManageOb {
	
	/**
	 * Supplies the session whose JDBC connection every method uses; set through setDao before any
	 * call.
	 */
	private GeneralDAO dao;

	/* (非 Javadoc)
	 * <p>Title: getOBByFileId</p>
	 * <p>Description: 根据文件ID，读取附件内容</p>
	 * @param file_id
	 * @return
	 * @throws Exception
	 * @see com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManageOb#getOBByFileId(java.lang.String)
	 */
	public List getOBByFileId(String file_id) throws Exception {
		List rs = new ArrayList();
		InputStream input = null;
		try {
			Connection conn = dao.getSession().connection();
			conn.setAutoCommit(false);
			PreparedStatement pstmt = conn
					.prepareStatement("select ob,ob_name,ob_type,ob_id from untax_filebymanage_ob where file_id= ?");
			pstmt.setString(1, file_id);
			ResultSet rt = pstmt.executeQuery();
			// Builds one XMLData per attachment of the file, holding ob_name, ob_type, ob_id and
			// the bytes under ob; no matching rows gives an empty list.
			while (rt.next()) {
				XMLData data = new XMLData();
				data.put("ob_name", rt.getObject("ob_name"));
				data.put("ob_type", rt.getObject("ob_type"));
				data.put("ob_id", rt.getObject("ob_id"));
				Blob blob = rt.getBlob("ob");
				// The buffer is sized from the BLOB length cast to int.
				int iLength = (int) blob.length();
				byte result[] = new byte[iLength];
				input = blob.getBinaryStream();
				// 一次read可能读不满，循环读取直到读完
				int offset = 0;
				int read;
				// If the stream ends before the BLOB length is reached, the remaining bytes of the
				// buffer stay zero.
				while (offset < iLength && (read = input.read(result, offset, iLength - offset)) != -1) {
					offset += read;
				}
				input.close();
				// Nulled after closing so the finally block only closes a stream left open by an
				// exception.
				input = null;
				data.put("ob", result);
				rs.add(data);
			}
			pstmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
				}
			}
			// The session is closed on success and on failure, after the content has been copied
			// into byte arrays.
			dao.getSession().close();
		}
		return rs;
	}

	/* (非 Javadoc)
	 * <p>Title: insertOB</p>
	 * <p>Description: 插入附件内容</p>
	 * @param list
	 * @throws Exception
	 * @see com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManageOb#insertOB(java.util.List)
	 */
	public void insertOB(List list) throws Exception {
		if (list != null && list.size() > 0) {
			OutputStream out = null;
			try {
				Connection conn = dao.getSession().connection();
				conn.setAutoCommit(false);
				for (int i = 0; i < list.size(); i++) {
					// Each element must be an XMLData with file_id, ob_name, ob_type and the
					// content as a byte[] under ob.
					XMLData data = (XMLData) list.get(i);
					String file_id = data.get("file_id").toString();
					String ob_name = data.get("ob_name").toString();
					String ob_type = data.get("ob_type").toString();
					byte[] bytes = (byte[]) data.get("ob");
					// The new id is used again to find and lock this row for the BLOB write.
					String ob_id = UUIDRandom.generate();
					Blob blob = null;
					StringBuffer sSql = new StringBuffer();
					sSql.append(" insert into untax_filebymanage_ob ");
					sSql
							.append(" (ob_id ,file_id,ob_name,ob_type,create_user,create_date,set_year,latest_op_date,latest_op_user,ob)");
					// empty_blob() gives the row a BLOB locator that the next select can lock and
					// write into.
					sSql.append(" values(?,?,?,?,?,?,?,?,?,empty_blob())");
					PreparedStatement pstmt = conn.prepareStatement(sSql
							.toString());
					pstmt.setString(1, ob_id);
					pstmt.setString(2, file_id);
					pstmt.setString(3, ob_name);
					pstmt.setString(4, ob_type);
					pstmt.setString(5, SessionUtil.getUserInfoContext()
							.getUserID());
					pstmt.setString(6, DateTimeUtils.getNowStrTime());

					pstmt.setString(7, SessionUtil.getUserInfoContext()
							.getAttribute("set_year").toString());
					pstmt.setString(8, DateTimeUtils.getNowStrTime());
					pstmt.setString(9, SessionUtil.getUserInfoContext()
							.getUserID());
					pstmt.executeUpdate();
					pstmt.close();
					pstmt = conn
							.prepareStatement("select ob from untax_filebymanage_ob where ob_id= ? for update");
					pstmt.setString(1, ob_id);
					ResultSet rt = pstmt.executeQuery();
					if (rt.next()) {
						blob = rt.getBlob(1);
					}
					// If the select found no row, the attachment keeps its empty BLOB.
					if (null != blob) {
						String app_server = SessionUtil.getServerInfo();
						// An empty server name is treated as tomcat. The lowercased name must
						// contain weblogic or tomcat, which picks the Oracle BLOB class to cast
						// to; if neither matches, out stays null and the write throws.
						if (app_server == null || app_server.equals("")) {
							app_server = "tomcat";
						} else {
							app_server = app_server.toLowerCase().toString();
						}
						if (app_server.indexOf("weblogic") != -1) {
							out = ((OracleThinBlob) blob)
									.getBinaryOutputStream();
						}
						if (app_server.indexOf("tomcat") != -1) {
							out = ((BLOB) blob)
									.getBinaryOutputStream();
						}
						out.write(bytes);
						out.close();
						out = null;
						rt.close();
						pstmt.close();
						pstmt = conn
								.prepareStatement("update untax_filebymanage_ob set ob=? where ob_id=?");
						// Writes the filled BLOB back to the row; a zero update count raises an
						// exception that stops the remaining items.
						pstmt.setBlob(1, blob);
						pstmt.setString(2, ob_id);
						int num = pstmt.executeUpdate();
						if (num == 0) {
							throw new Exception("ddddd");
						}
						pstmt.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/* (非 Javadoc)
	 * <p>Title: deleteOBById</p>
	 * <p>Description: 根据文件ID删除附件</p>
	 * @param file_id
	 * @throws Exception
	 * @see com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManageOb#deleteOBById(java.lang.String)
	 */
	public void deleteOBById(String file_id) throws Exception {
		try {
			Connection conn = dao.getSession().connection();
			conn.setAutoCommit(false);
			// Removes every attachment of the file in one statement; no matching rows is not an
			// error.
			PreparedStatement pstmt = conn
					.prepareStatement("delete from untax_filebymanage_ob  where file_id=?");
			pstmt.setString(1, file_id);
			pstmt.executeUpdate();
			pstmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/* (非 Javadoc)
	 * <p>Title: getOBById</p>
	 * <p>Description: 根据附件ID读取附件内容</p>
	 * @param ob_id
	 * @return
	 * @throws Exception
	 * @see com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManageOb#getOBById(java.lang.String)
	 */
	public XMLData getOBById(String ob_id) throws Exception {
		XMLData data = null;
		InputStream input = null;
		try {
			Connection conn = dao.getSession().connection();
			conn.setAutoCommit(false);
			PreparedStatement pstmt = conn
					.prepareStatement("select ob,ob_name,ob_type from untax_filebymanage_ob where ob_id= ?");
			pstmt.setString(1, ob_id);
			ResultSet rt = pstmt.executeQuery();
			// Returns null when no attachment has this id; otherwise name, type and bytes, without
			// ob_id.
			if (rt.next()) {
				data = new XMLData();
				data.put("ob_name", rt.getObject("ob_name"));
				data.put("ob_type", rt.getObject("ob_type"));
				Blob blob = rt.getBlob("ob");
				int iLength = (int) blob.length();
				byte result[] = new byte[iLength];
				input = blob.getBinaryStream();
				// 一次read可能读不满，循环读取直到读完
				int offset = 0;
				int read;
				while (offset < iLength && (read = input.read(result, offset, iLength - offset)) != -1) {
					offset += read;
				}
				data.put("ob", result);
			}
			pstmt.close();
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
				}
			}
		}
		return data;
	}
}

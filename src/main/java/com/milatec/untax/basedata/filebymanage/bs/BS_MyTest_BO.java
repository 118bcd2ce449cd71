/*
 * Stores and reads binary attachments in untax_filebymanage_ob, keyed by ob_id and linked to a
 * record through file_id, using JDBC directly on the connection of the DAO's session. Each method
 * turns auto-commit off on that connection, and none of them commits, so writes stay in the
 * session's open transaction. For each item insertOB inserts a row holding empty_blob() and locks
 * it with select for update to get the LOB locator. It then streams the bytes in through a
 * server-specific Oracle BLOB class and updates the column with that locator. The readers copy
 * each BLOB fully into a byte array stored under the key ob.
 */
package com.milatec.untax.basedata.filebymanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_MyTest;
import com.milatec.untax.util.DateTimeUtils;

import java.io.DataInputStream;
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

public class BS_MyTest_BO implements IBS_MyTest {

	/**
	 * Every statement here runs on the connection of this DAO's session.
	 */
	private GeneralDAO dao;
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	
	public List getOBByFileId(String file_id)throws Exception{
		List rs = new ArrayList();
		InputStream input=null;
		PreparedStatement pstmt = null;
		try{
			Connection conn = dao.getSession().connection();
            conn.setAutoCommit(false);
			pstmt = conn.prepareStatement("select ob,ob_name,ob_type,ob_id from untax_filebymanage_ob where file_id= ?");
			pstmt.setString(1,file_id);
			ResultSet rt = pstmt.executeQuery();
			// One XMLData is added per attachment with ob_name, ob_type, ob_id and ob, so a
			// file_id with no rows yields an empty list.
			while(rt.next()){
			  XMLData data = new XMLData();
			  data.put("ob_name",rt.getObject("ob_name"));
			  data.put("ob_type",rt.getObject("ob_type"));
			  data.put("ob_id",rt.getObject("ob_id"));
			  Blob blob = rt.getBlob("ob");
			  
			  // The length is cast to int and readFully fills the array exactly, throwing
			  // EOFException if the stream ends early; an ob that is SQL NULL gives a null Blob
			  // and a NullPointerException.
			  int iLength = (int) blob.length();
			  byte[] result = new byte[iLength];
			  input = blob.getBinaryStream();
			  new DataInputStream(input).readFully(result);
			  input.close();
			  // Cleared so the finally block does not close the same stream again.
			  input = null;
			  data.put("ob",result);
			  rs.add(data);
			}
			 pstmt.close();
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			if(input!=null){
				try{
					input.close();
				}catch(Exception e){}
			}
			if(pstmt!=null){
				try{
					pstmt.close();
				}catch(Exception e){}
			}
			// Closes the DAO session once reading ends, on success or failure.
			dao.getSession().close();
		}
		return rs;
	}
	
	
	public void insertOB(List list) throws Exception{
		OutputStream out=null;
		// A null or empty list does nothing.
		if(list!=null && list.size()>0){
			try{
				Connection conn  = dao.getSession().connection();
				conn.setAutoCommit(false);
				for (int i = 0; i < list.size(); i++) {
					XMLData data = (XMLData)list.get(i);
					// Each item needs non-null file_id, ob_name and ob_type and a byte[] under ob;
					// a missing key makes toString throw NullPointerException.
					String file_id = data.get("file_id").toString();
					String ob_name = data.get("ob_name").toString();
					String ob_type = data.get("ob_type").toString();
					byte[] bytes = (byte[])data.get("ob");
					// The generated ob_id is the key used to find the row again for the BLOB
					// write.
					String ob_id = UUIDRandom.generate();
					Blob blob = null;
					StringBuffer sSql = new StringBuffer();
					sSql.append(" insert into untax_filebymanage_ob ");
					sSql.append(" (ob_id ,file_id,ob_name,ob_type,create_user,create_date,set_year,latest_op_date,latest_op_user,ob)");
					// empty_blob() gives the new row a LOB locator, which the select below fetches
					// so the bytes can be streamed into it.
					sSql.append(" values(?,?,?,?,?,?,?,?,?,empty_blob())");
					PreparedStatement pstmt = conn.prepareStatement(sSql.toString());
					pstmt.setString(1,ob_id);
					pstmt.setString(2,file_id);
					pstmt.setString(3,ob_name);
					pstmt.setString(4,ob_type);
					pstmt.setString(5,SessionUtil.getUserInfoContext().getUserID());
					pstmt.setString(6,DateTimeUtils.getNowStrTime());
					pstmt.setString(7,SessionUtil.getUserInfoContext().getAttribute("set_year").toString());
					pstmt.setString(8,DateTimeUtils.getNowStrTime());
					pstmt.setString(9,SessionUtil.getUserInfoContext().getUserID());
					pstmt.executeUpdate();
					pstmt.close();
					
					// for update locks the new row while its locator is written.
					pstmt = conn.prepareStatement("select ob from untax_filebymanage_ob where ob_id= ? for update");
					pstmt.setString(1,ob_id);
					ResultSet rt = pstmt.executeQuery();
					
					if(rt.next()){
						blob = rt.getBlob(1);
					}
					
					if(null != blob){
						
						// The server text picks the BLOB class; null or empty counts as tomcat,
						// and a text containing WebLogic lowercases to weblogic and selects
						// OracleThinBlob. Text containing neither name leaves out null, and write
						// then throws NullPointerException.
						String app_server = SessionUtil.getServerInfo();
						if (null != app_server && !app_server.equals(""))
							app_server = app_server.toLowerCase().toString();
						else
							app_server = "tomcat";
			
						
						if (app_server.indexOf("weblogic") != -1) {
							out = ((OracleThinBlob) blob).getBinaryOutputStream();
						}
						if (app_server.indexOf("tomcat") != -1) {
							out = ((BLOB) blob).getBinaryOutputStream();
						}
						
					    
						out.write(bytes);
						out.close();
						out = null;
						// The filled locator is written back by ob_id, and an update that changes
						// zero rows raises an exception.
						pstmt = conn.prepareStatement("update untax_filebymanage_ob set ob=? where ob_id=?");
						pstmt.setBlob(1,blob);
						pstmt.setString(2,ob_id);
						int num=pstmt.executeUpdate();
						if(num == 0)
							throw new  Exception("ddddd");
						pstmt.close();		
					}			    
					// Closes the select statement through its result set; when no locator was
					// found the item keeps its empty BLOB.
					rt.getStatement().close();
				}
				
				
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}finally{
				// Closes a stream left open when an exception interrupts the write.
				if(out!=null){
					try{
						out.close();
					}catch(Exception e){}
				}
			}
		}	
	}
	
  
	public void deleteOBById(String file_id) throws Exception{
		try{
			Connection conn  = dao.getSession().connection();
			conn.setAutoCommit(false);
			// Removes every attachment of the given record, the same delete by file_id that
			// BS_FileByManage_BO.Del runs.
			PreparedStatement pstmt = conn.prepareStatement("delete from untax_filebymanage_ob  where file_id=?");
			pstmt.setString(1,file_id);
			pstmt.executeUpdate();
			pstmt.close();
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	
	
	/**
	 * Returns null when no row has this ob_id, otherwise ob_name, ob_type and the full bytes under
	 * ob.
	 */
	public XMLData getOBById(String ob_id)throws Exception{
		XMLData data = null;
		InputStream input=null;
		try{
			Connection conn = dao.getSession().connection();
            conn.setAutoCommit(false);
			PreparedStatement pstmt = conn.prepareStatement("select ob,ob_name,ob_type from untax_filebymanage_ob where ob_id= ?");
			pstmt.setString(1,ob_id);
			ResultSet rt = pstmt.executeQuery();
			if(rt.next()){
			  data = new XMLData();
			  data.put("ob_name",rt.getObject("ob_name"));
			  data.put("ob_type",rt.getObject("ob_type"));
			  Blob blob = rt.getBlob("ob");
			  
			  int iLength = (int) blob.length();
			  byte[] result = new byte[iLength];
			  input = blob.getBinaryStream();
			  new DataInputStream(input).readFully(result);
			  data.put("ob",result);
			}
			pstmt.close();
		}catch(Exception e){
			// Only the message is logged before rethrowing; the input stream is closed in finally.
			Log.error(e.getMessage());
			throw e;
		}finally{
			if(input!=null){
				try{
					input.close();
				}catch(Exception e){}
			}
		}
		return data;
	}
}

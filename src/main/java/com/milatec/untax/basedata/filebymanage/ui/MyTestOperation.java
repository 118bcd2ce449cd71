/*
 * Keeps attachment files in an obtemp folder under a fixed base directory, and moves them between
 * that folder, the screen and the IBS_MyTest service bean from a Spring bean factory. addOB copies
 * a picked file into obtemp, and deleteob removes the picked names. getFileNoTemp reads every
 * obtemp file into the card data's "oblist" entry. saveOB replaces the stored rows for a file_id
 * with the folder's contents, and getOBById writes one stored blob back into the folder. The
 * folder is the state these methods share, so the list, card data and stored rows match it only
 * after the matching method runs.
 */
package com.milatec.untax.basedata.filebymanage.ui;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_MyTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class MyTestOperation {
    /**
     * 引用MyTest业务接口
     */
    private IBS_MyTest MyTestBean;
    private InputOperation op = new InputOperation();
    /**
     * Base directory for the whole class; every method that touches obtemp builds its path from
     * this value plus the platform file separator.
     */
    private String milatec = "C:\\Documents and Settings\\appuser";

    public MyTestOperation() {

        // The bean is fetched once, in the constructor, so creating this object fails if the
        // configuration or the service name cannot be resolved.
        BeanFactory factory = BeanFactoryUtil
                .getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/MyTest_conf.xml");
        MyTestBean = (IBS_MyTest) factory.getBean("UnTax.MyTest_Service");
    }

    
    /**
     * Opens UI_InputOB with false only when the card's file_id equals the fileId argument, and
     * with true otherwise. For example, fileId "A" with card file_id "A" opens (A, false), and a
     * card file_id of "" first calls op.deleteAllFile and then opens ("", true).
     */
    public void showOB( FCard billCard,String fileId,String file_guid) throws Exception {
    	
    	try {

			com.milatec.pf.util.XMLData data = billCard.getData();
			if( null == data )
			{
				// This applies only when the card has no data: a non-blank fileId makes
				// op.deleteAllFile run before the dialog opens with an empty id.
				if(!fileId.trim().equals(""))
				{
					op.deleteAllFile();
					fileId="";
				}
				
				
				new UI_InputOB("", true,file_guid);
			}
			else{
				// getFileNoTemp also writes obtemp's files into data's "oblist", so the card data
				// itself is changed here.
				XMLData fdata = this.getFileNoTemp( data);

				 // A missing file_id is stored as "", so the toString call below cannot fail on
				 // null.
				 if (fdata.get("file_id") == null) {
	                    fdata.put("file_id", "");
	                }
				String file_id=fdata.get("file_id").toString();
				
				
				
				
				 if(fileId.equals(file_id))
				 {
					 
					    new UI_InputOB( file_id,false,file_guid);
				 }
				 else
				{
					 fileId=file_id;
					
					if(fileId.trim().equals(""))
					{
						op.deleteAllFile();
					}
					 new UI_InputOB( file_id, true,file_guid);
				}

			}
		} catch (Exception e1) {

			// The stack trace is printed and the same exception is rethrown, so callers must still
			// handle it.
			e1.printStackTrace();
			throw e1;
		}

    	
		
	}
    /**
     * The call below resolves to addOB(JDialog) because UI_InputOB is passed where a JDialog is
     * expected. It copies the chosen file into obtemp, and then the list is reloaded from
     * op.getTempFile.
     */
    public void addob(UI_InputOB input) throws Exception{
		try {
			addOB(input);
            
            
			input.oblist.setListData(op.getTempFile());
		} catch (Exception e1) {
			
			// A failure is shown in a message box first and then rethrown.
			new MessageBox(
					e1.getMessage(),
					1, 1).show();
			e1.printStackTrace();
			throw e1;
		}
    }
    
    
    public void deleteob(UI_InputOB input) throws Exception{
    	
    	try {
    		
    		
    		// With nothing selected, an exception is thrown and shown by the catch below, and no
    		// file is deleted.
    		if(input.oblist.getSelectedValue()==null)

    		{

    		throw new Exception("请选择要删除的原件！");

    		}

    		// Each selected value is turned into a file name with toString; names no longer
    		// present in obtemp are skipped by deleteFile.
    		Object[] selected=input.oblist.getSelectedValues();





    		for(int i=0;i<selected.length;i++)

    		{

    		deleteFile(selected[i].toString());

    		}

    		// The list is reloaded from op.getTempFile, not edited, so it shows the folder as it
    		// is after the deletions.
    		input.oblist.setListData(op.getTempFile());
    		
    	
		} catch (Exception e1) {
			
			new MessageBox(
					e1.getMessage(),
					1, 1).show();
			e1.printStackTrace();
			throw e1;
		}
    	
    }
    
    /**
     * Writes the stored blob for ob_id into obtemp as ob_name.ob_type and replaces any file with
     * that name. For ob_name "scan" and ob_type "pdf", the file is scan.pdf. When the "ob" value
     * is null, nothing is written and no folder is made.
     */
    public void getOBById(String ob_id) throws Exception
	{

    	OutputStream fs=null;
    	try{

			    com.milatec.pf.util.XMLData data = MyTestBean.getOBById(ob_id);

			    byte[] blobByte=(byte[])data.get("ob");

			    if (blobByte != null) {

				// The base directory and obtemp are created with mkdirs if missing, because
				// FileOutputStream does not create folders.
				File dir=new File(milatec);

			    if(!dir.exists()){

			    dir.mkdirs();//不存在，建立路径

			    }

	            String filePath = milatec
						+ java.lang.System.getProperty("file.separator")
						+ "obtemp";

				File file_dir = new File(filePath);

				if (!file_dir.exists()) {
					file_dir.mkdirs();

				}

				File file = new File(filePath
						+ java.lang.System.getProperty("file.separator")
						+ data.get("ob_name").toString() + "."
						+ data.get("ob_type").toString());

				

				fs = new FileOutputStream(file);

				fs.write(blobByte);

				fs.flush();
				

			}

		}

		catch (Exception e) {
            e.printStackTrace();
			throw e;
		}
		finally {
			// The close runs in finally so the stream is released even when the write fails; an
			// error from close is ignored.
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception e0) {
					
				}
			}
		}
	}
    
    /**
     * The stored rows for file_id are made to mirror obtemp: all are deleted, then one row is
     * inserted per file. If obtemp is missing, the rows are still deleted. Errors are printed
     * and passed on to the caller.
     */
    public void saveOB(String file_id) throws Exception {
		InputStream is =null;
		try {

			// Rows are deleted before obtemp is read, so a failure while reading leaves this
			// file_id with no stored rows.
			MyTestBean.deleteOBById(file_id);

			List list = new ArrayList();

			File[] file = new File(milatec
					+ java.lang.System.getProperty("file.separator") + "obtemp")
					.listFiles();
			// listFiles returns null when obtemp does not exist; in that case nothing is inserted.
			if (file != null)
			{
				for (int i = 0; i < file.length; i++) {

					is = new FileInputStream(file[i]);

					byte[] blobByte=new byte[is.available()];

					is.read(blobByte);

					is.close();

					// getName holds no separator, so s is -1 and the name starts at index 0. For
					// scan.pdf, e is 4, which gives ob_name "scan" and ob_type "pdf". A name
					// without a dot makes substring throw, and the exception is printed and
					// rethrown.
					int s = file[i].getName().lastIndexOf(
								java.lang.System.getProperty("file.separator"));

					int e = file[i].getName().lastIndexOf(".");

					String ob_name = file[i].getName().substring(s + 1,
							e);

					String ob_type = file[i].getName().substring(e + 1); 

					com.milatec.pf.util.XMLData data = new com.milatec.pf.util.XMLData();

					data.put("file_id", file_id);

					data.put("ob_type", ob_type);

					data.put("ob_name", ob_name);

					data.put("ob", blobByte);

					list.add(data);
				}
		     
              // All rows go to insertOB in one call after the loop, even when the folder is empty
              // and the list has no entries.
              MyTestBean.insertOB(list);
			}
			

		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e0) {
				}
			}
		}
	}
    
	/**
	 * A missing file is not an error. Any exception is replaced with a fixed message, so its cause
	 * appears only in the printed trace.
	 */
	public void deleteFile(String name) throws Exception{

		try {

			File file = new File(milatec
					+ java.lang.System.getProperty("file.separator") + "obtemp"
					+ java.lang.System.getProperty("file.separator") + name);

			if (file.exists()) {

				file.delete();

			}
		} catch (Exception e) {

			e.printStackTrace();
			
			throw new Exception("删除临时文件失败！");
			
		}

	}

    /**
     * Returns the chosen file's name, or null when the dialog is cancelled. The folders are
     * created even on cancel.
     */
    public String addOB(javax.swing.JDialog frame) throws Exception
	{
    	String name =null;
    	javax.swing.JFileChooser jFileChooser = new javax.swing.JFileChooser(
				java.lang.System.getProperty("user.dir"));

		int result = jFileChooser.showOpenDialog(frame);

		File dir=new File(milatec);

	    if(!dir.exists()){

	    dir.mkdirs();//不存在，建立路径

	    }

		String filePath = milatec
				+ java.lang.System.getProperty("file.separator") + "obtemp";

		File file_dir = new File(filePath);

		if (!file_dir.exists()) {
			file_dir.mkdirs();

		}



		if (result == javax.swing.JFileChooser.APPROVE_OPTION) {
			
			InputStream is = null;

			FileOutputStream fs = null;
			try {

				File selectedFile = jFileChooser.getSelectedFile();
				
				 name=selectedFile.getName();
				
				
				// The name needs a dot with text on both sides, as in "a.txt"; ".txt" leaves
				// filename empty and "a." leaves type empty, so both are rejected.
				int index=name.lastIndexOf(".");
				
				if(index==-1)
				{
					throw new Exception("无效文件！");
				}
				String filename=name.substring(0,index);
				
				String type=name.substring(index+1);
				
				if(	filename.trim().equalsIgnoreCase("")||type.trim().equalsIgnoreCase(""))
				{
					throw new Exception("文件名无效！");
					
				}

				File file = new File(milatec
						+ java.lang.System.getProperty("file.separator")
						+ "obtemp" + java.lang.System.getProperty("file.separator")
						+ name);
              
               
				
				int rs=0;

                // An existing copy is overwritten only if box.result is 1. A new name is created
                // and copied without asking.
                if(file.exists())
				{
                	
                	
                	MessageBox box=new MessageBox("原件已经存在，是否覆盖？",2,1);
                	box.show();
                	rs=box.result;

				}
				else{
					file.createNewFile();
				   rs=1;
				}
				
				if(rs==1)
				{
				
					is = new FileInputStream(selectedFile);

					fs = new FileOutputStream(file);
                   
					byte[] buffer = new byte[is.available()];

					is.read(buffer);

					fs.write(buffer);

					fs.flush();
				}

			} catch (Exception e) {
                            
				e.printStackTrace();
				
				throw e;
			}
			finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e0) {
						
					}
				}
				if (fs != null) {
					try {
						fs.close();
					} catch (Exception e0) {
						
					}
				}
			}
			

		}
		return name;
	}
    

    /**
     * Replaces data's "oblist" with one entry per obtemp file, holding ob_name, ob_type and the
     * bytes; no file_id is added. The same data object is changed and returned, and a missing
     * obtemp gives an empty list.
     */
    public com.milatec.pf.util.XMLData getFileNoTemp(
    		com.milatec.pf.util.XMLData data)throws Exception{

		data.remove("oblist");

		List list = new ArrayList();

		File[] file = new File(milatec
				+ java.lang.System.getProperty("file.separator") + "obtemp")
				.listFiles();
		InputStream is =null;
		try {
			if (file != null)
			{
				for (int i = 0; i < file.length; i++) {

				
					
					is = new FileInputStream(file[i]);

					byte[] blobByte=new byte[is.available()];

					is.read(blobByte);

					// Each stream is closed inside the loop; the finally block only closes a
					// stream left open by an exception.
					is.close();

					int s = file[i].getName().lastIndexOf(
							java.lang.System.getProperty("file.separator"));

					int e = file[i].getName().lastIndexOf(".");

					String ob_name = file[i].getName().substring(s + 1,
							e);

					String ob_type = file[i].getName().substring(e + 1);

					 com.milatec.pf.util.XMLData obdata = new 
					 com.milatec.pf.util.XMLData();

					obdata.put("ob_type", ob_type);

					obdata.put("ob_name", ob_name);

					obdata.put("ob", blobByte);

					list.add(obdata);

				}

			
			}

			data.put("oblist", list);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e0) {
				}
			}
		}
		return data;

	}
    
    


}

/*
 * Manages a dossier's attachments by staging them as files in an "obtemp" folder under a fixed
 * base directory. The Spring-provided IBS_FileByManageOb service stores them, and UI_InputOB shows
 * them in a list. showOB decides whether the staging folder must be cleared before the input
 * dialog opens. addob and deleteob change the folder and then refill the dialog's list from
 * InputOperation.getTempFile. getOBById writes one stored attachment into the folder, saveOB
 * replaces a dossier's stored attachments with the folder's contents, and getFileNoTemp packs the
 * folder into card data. The folder on disk is the state these calls share, so each call sees
 * whatever earlier calls left there.
 */
package com.milatec.untax.basedata.filebymanage.ui;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManageOb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.springframework.beans.factory.BeanFactory;

/**
* <p>Description: 对原件操作的处理类</p>
*/
public class FileByManageObOperation
{	
	/**
	 * Service used for every database call in this class, assigned once by the constructor.
	 */
	private IBS_FileByManageOb MyTestBean=null;

	public FileByManageObOperation()
	{
		// The bean factory is built from this configuration and the service is fetched by its bean
		// name, so database methods work only on an instance whose construction succeeded.
		BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManageOb_conf.xml");
		MyTestBean = (IBS_FileByManageOb)beanfactory.getBean("UnTax.FileByManageOb_Service");
	}
	/**
	 * InputOperation holds the same base path literal, so both classes read and write the same
	 * staging folder.
	 */
	private InputOperation op=new InputOperation();
	/**
	 * Base directory; attachments are staged in milatec + separator + "obtemp".
	 */
	private String milatec="C:\\Documents and Settings\\foundercy";
	/**
	* <p>Description: 显示原件界面</p>
	* @param billCard:表卡
	* @param fileId:临时存放原件的文件夹中的ID
	* @param file_guid：卷宗的组件GUID
	*/	
	public void showOB(FCard billCard,String fileId,String file_guid)throws Exception
	{
		try	
		{
			XMLData data= billCard.getData();
			// A card without data has no dossier loaded, so any staging folder left from an
			// earlier dossier (signalled by a non-blank fileId) is cleared first.
			if(null==data)
			{
				if(!fileId.trim().equals(""))
				{
					op.deleteAllFile();
					// This reassigns only the local parameter; the caller's string is unchanged.
					fileId="";
				}
				new UI_InputOB("",true,file_guid);
			}
			else
			{
				// getFileNoTemp also replaces the card data's "oblist" with the current staging
				// files, changing the card's own data object.
				XMLData fdata=getFileNoTemp(data);
				if(fdata.get("file_id")==null)
				{
					// A missing file_id becomes "" so the toString below cannot hit a null.
					fdata.put("file_id","");
				}
				String file_id = fdata.get("file_id").toString();
				// Same id as the caller passed: the dialog opens with false, so the folder is
				// kept. For example, fileId "A" and card file_id "A" give
				// UI_InputOB("A",false,...), while card file_id "" clears the folder and passes
				// true.
				if(fileId.equals(file_id))
				{
					new UI_InputOB(file_id,false,file_guid);
				}
				else
				{
					fileId= file_id;
					if(fileId.trim().equals(""))
					{
						op.deleteAllFile();
					}
					new UI_InputOB(file_id,true,file_guid);
				}
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	/**
	* <p>Description: 添加原件并刷新原件列表</p>
	* @param input
	*/
	public void addob(UI_InputOB input)throws Exception
	{
		try
		{
			// addOB returns null when the chooser is cancelled, but the list is refreshed either
			// way.
			addOB(input);
			input.oblist.setListData(op.getTempFile());
		}
		catch(Exception e)
		{			
			// The message is shown to the user and the exception still propagates to the caller.
			MessageBox mb=new MessageBox(e.getMessage(),1,1);
			mb.show();
			e.printStackTrace();
			throw e;
		}
		
	}
	/**
	* <p>Description: 删除所选原件并刷新原件列表</p>
	* @param input
	*/
	
	public void deleteob(UI_InputOB input)throws Exception
	{
		try
		{
			if(input.oblist.getSelectedValue()==null)
			{
				throw new Exception("请选择要删除的原件！");
			}
			// Entries are file names because the list is filled from getTempFile, so each maps
			// straight to a file in obtemp.
			Object[] s =  input.oblist.getSelectedValues();
			for(int i=0;i<s.length;i++)
			{
				deleteFile(s[i].toString());
			}
			input.oblist.setListData(op.getTempFile());
		}
		catch(Exception e)
		{			
			MessageBox mb=new MessageBox(e.getMessage(),1,1);
			mb.show();
			e.printStackTrace();
			throw e;
		}
	}
	/**
	* <p> Title: GetOBById</p>
	* <p>Description: 根据原件ID将原件保存到临时文件夹</p>
	* @param ob_id 需要转换的文件的id
	*/
	public void getOBById(String ob_id)throws Exception
	{
		OutputStream fs=null;
		try
		{
			XMLData data = MyTestBean.getOBById(ob_id);
			// A record with a null "ob" blob writes nothing and raises no error.
			byte[] blobByte=(byte[]) data.get("ob");
			if(blobByte!=null)
			{				
				File dir = new File(milatec);
				if (!dir.exists()) 
				{
					dir.mkdirs();
				}
				String filePath = milatec+System.getProperty("file.separator")+"obtemp";
				File file_dir = new File(filePath);
				if(!file_dir.exists())
				{
				    file_dir.mkdirs();
				}				
				// Target name is ob_name + "." + ob_type, e.g. "scan" and "pdf" give
				// obtemp/scan.pdf; an existing file of that name is overwritten.
				File file = new File(filePath+System.getProperty("file.separator")+ data.get("ob_name").toString() +"."+data.get("ob_type").toString());
				// Rejects stored names whose canonical path leaves obtemp, such as ones containing
				// ".." segments.
				if(!isInsideDir(file_dir, file))
				{
					throw new Exception("文件名无效！");
				}
				fs=new FileOutputStream(file);
				fs.write(blobByte);
				fs.flush();
				fs.close();
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Runs after the explicit close too; a second close on a FileOutputStream has no
			// effect.
			if(fs!=null)
			{
				try
				{
					fs.close();
				}
				catch(Exception ex)
				{
					
				}
			}
		}	
	}	
	/**
	* <p>Description: 保存原件的具体信息</p>
	* @param file_id
	*/
	public void saveOB(String file_id)throws Exception
	{
		InputStream is = null;
		try
		{			
			// Stored attachments are deleted before the folder is read, so if the folder is
			// missing the method returns with the dossier left without attachments.
			MyTestBean.deleteOBById(file_id);
			List list = new ArrayList();
			File[] file= new File(milatec+System.getProperty("file.separator")+"obtemp").listFiles();
			if(file==null)
			{
				return;
			}
			for(int i=0;i<file.length;i++)
			{
				is = new FileInputStream(file[i]);
				// The buffer is sized from available() and filled with a single read call.
				byte[] blobByte = new byte[is.available()];
				is.read(blobByte);
				is.close();
				// getName() holds no separator, so s is -1 and the name starts at index 0. The
				// split is at the last dot ("a.b.pdf" gives "a.b" and "pdf"). A name with no dot
				// makes substring(0,-1) throw.
				int s = file[i].getName().lastIndexOf(System.getProperty("file.separator"));
				int e = file[i].getName().lastIndexOf(".");
				String ob_name = file[i].getName().substring(s+1,e);
				String ob_type = file[i].getName().substring(e+1);
				XMLData data = new XMLData();
				data.put("file_id", file_id);
			    data.put("ob_type", ob_type);
			    data.put("ob_name", ob_name);
			    data.put("ob", blobByte);
			    list.add(data);
			}
			// All rows are sent in one call, only after every file has been read.
			MyTestBean.insertOB(list);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(is!=null)
			{
				try
				{
					is.close();
				}
				catch(Exception ex)
				{
					
				}
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		// The trailing separator keeps a sibling such as "obtemp2" from passing the prefix test
		// for "obtemp".
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * name is relative to obtemp; a missing file is a no-op and the result of delete is ignored.
	 */
	public void deleteFile(String name)throws Exception
	{
		try
		{
			File file = new File(milatec+System.getProperty("file.separator")+"obtemp"+System.getProperty("file.separator")+name);
			if(file.exists())
				file.delete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception("删除临时文件失败！");
		}
	}
	
	
	/**
	 * Copies a file picked in a chooser into obtemp and returns its name, or null on cancel. The
	 * folders are created even when the dialog is cancelled.
	 */
	public String addOB(JDialog frame) throws Exception{
        String name = null;
        JFileChooser jFileChooser = new JFileChooser(System.getProperty("user.dir"));
        int choice = jFileChooser.showOpenDialog(frame);
        
        File dir = new File(milatec);
		if (!dir.exists()) 
		{
			dir.mkdirs();
		}
		String filePath = milatec+System.getProperty("file.separator")+"obtemp";
		File file_dir = new File(filePath);
		if(!file_dir.exists())
		{
		    file_dir.mkdirs();
		}				
        
        if(choice == JFileChooser.APPROVE_OPTION){
            InputStream is = null;
            FileOutputStream fs = null;
            try{
                File selectedFile = jFileChooser.getSelectedFile();
                name = selectedFile.getName();
                // Splits at the last dot: "report.v2.doc" gives "report.v2" and "doc"; ".doc"
                // fails the blank-name check and "report." fails the blank-type check.
                int index = name.lastIndexOf(".");
                if (index == -1)
                {
                	throw new Exception("无效文件！");
				}
                String filename = name.substring(0, index); 
                String type = name.substring(index + 1);
                if(filename.trim().equalsIgnoreCase("")||type.trim().equalsIgnoreCase(""))
                {
                    throw new Exception("文件名无效！");
                }    
                File file = new File(milatec+System.getProperty("file.separator")+"obtemp"+System.getProperty("file.separator")+name);
                int rs = 0;
                if(file.exists())
                {
                	// An existing copy is replaced only when the box result is 1; otherwise
                	// nothing is copied but the name is still returned.
                	MessageBox box = new MessageBox("原件已经存在，是否覆盖？",2,1);
                	box.show();
                	rs = box.result;
                }
                else
                {
                	file.createNewFile();
                	rs = 1;
                }
                if(rs == 1)
                {
                	is = new FileInputStream(selectedFile);
                    fs = new FileOutputStream(file);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    fs.write(buffer);
                    fs.flush();
                }
            }catch(Exception e){
            	e.printStackTrace();
            	throw e;
            }finally{
                if(is != null){
                    try{
                        is.close();
                    }catch(Exception e){
                    }
                }
                if(fs != null){
                    try{
                        fs.close();
                    }catch(Exception e){
                    }
                }
            }
        }
        return name;
    }

	/**
	 * Replaces "oblist" in data with one map per staged file holding ob_type, ob_name and ob (no
	 * file_id), and returns the same data object; a missing folder yields an empty list.
	 */
	public XMLData getFileNoTemp(XMLData data)throws Exception
	{
		data.remove("oblist");
		List list = new ArrayList();
		File[] file= new File(milatec+System.getProperty("file.separator")+"obtemp").listFiles();
		InputStream is =null;
		try
		{
			if(file!=null)
			{
				for(int i=0;i<file.length;i++)
				{
					is = new FileInputStream(file[i]);
					byte[] blobByte = new byte[is.available()];
					is.read(blobByte);
					int s = file[i].getName().lastIndexOf(System.getProperty("file.separator"));
					int e = file[i].getName().lastIndexOf(".");
					String ob_name = file[i].getName().substring(s+1,e);
					String ob_type = file[i].getName().substring(e+1);
					XMLData obdata = new XMLData();		    
				    obdata.put("ob_type", ob_type);
				    obdata.put("ob_name", ob_name);
				    obdata.put("ob", blobByte);
				    is.close();
				    list.add(obdata);
				}
			}
			data.put("oblist", list);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(is!=null)
			{
				try
				{
					is.close();
				}
				catch(Exception ex)
				{
					
				}
			}
		}
		return data;
	}
}

/*
 * Staging-folder helper for attachments, working on the same obtemp path as
 * FileByManageObOperation. It copies a file chosen in a Swing dialog into the folder, lists and
 * deletes the folder's files, and opens a file through the Windows command interpreter. It also
 * downloads a dossier's stored attachments into the folder. The service is looked up inside
 * getOBByFileId rather than at construction. Most methods print exceptions and return instead of
 * throwing, so callers get empty or partial results; addOB and deleteFile rethrow.
 */
package com.milatec.untax.basedata.filebymanage.ui;

import com.milatec.pf.control.MessageBox;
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
public class InputOperation
{
	/**
	 * Stays null until getOBByFileId assigns it.
	 */
	private IBS_FileByManageOb MyTestBean;
	private  String milatec = "C:\\Documents and Settings\\foundercy";
	/**
	* <p>Title: addOB</p>
	* <p>Description: 添加原件</p>
	* @param frame
	* @return 所选文件名
	*/
    public String addOB(JDialog frame) throws Exception
    {
        String name = null;
        //打开要添加原件的界面
        JFileChooser jFileChooser = new JFileChooser(System.getProperty("user.dir"));
        // showOpenDialog blocks until the dialog closes; the folders below are created whatever
        // the choice.
        int choice = jFileChooser.showOpenDialog(frame);
        File dir = new File (milatec);
        System.out.println("dir : " + dir.toString());
        if (!dir.exists())
		{
			dir.mkdirs();
		}
        String filePath = milatec+ System.getProperty("file.separator")+"obtemp";
        File file_dir = new File(filePath);
        if(!file_dir.exists())
        {
        	file_dir.mkdirs();
        }  
        if(choice == JFileChooser.APPROVE_OPTION)
        {
            InputStream is = null;
            FileOutputStream fs = null;
            try
            {
                File selectedFile = jFileChooser.getSelectedFile();
                name = selectedFile.getName();
                //获得文件的名字
                int index = name.lastIndexOf(".");
                // A name without a dot is rejected before any copy.
                if (index == -1)
                {
                    throw new Exception("无效文件！");
                }
                String filename = name.substring(0, index);
                String type = name.substring(index + 1);
                if (filename.trim().equalsIgnoreCase("") || type.trim().equalsIgnoreCase(""))
                {
                    throw new Exception("文件名无效！");
                }
                File file = new File(milatec + System.getProperty("file.separator") + "obtemp" + System.getProperty("file.separator") + name);
                System.out.println("File.toString() : " + file.toString());
                int rs = 0;
                // A file of the same name already in obtemp needs confirmation; a box result of 1
                // counts as consent to overwrite.
                if(file.exists())
                {
                    MessageBox box = new MessageBox("原件已经存在，是否覆盖？",2,1);
                    box.show();
                    rs = box.result;
                }
                else
                {
                    // A new target is created empty first and then filled by the copy below.
                    file.createNewFile();
                    rs = 1;
                }
                //如果用户选择了覆盖，或者文件不存在，则执行复制操作，否则不执行
                if(rs == 1)
                {
                    is = new FileInputStream(selectedFile);
                    fs = new FileOutputStream(file);
                    // The buffer is sized from available() and filled with a single read.
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    fs.write(buffer);
                    fs.flush();
                }
            }catch(Exception e)
            {
                e.printStackTrace();
                throw e;
            }
            finally
            {
                if(is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch(Exception e)
                    {
                    }
                }
                if(fs != null)
                {
                    try
                    {
                        fs.close();
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        // The chosen file name, or null when the dialog was cancelled.
        return name;
    }
    /**
    * <p>Title: openFile</p>
    * <p>Description: 打开文件</p>
    * @param name
    */
    public void openFile(String name)
    {
        try
        {
            String dir = milatec + System.getProperty("file.separator") + "obtemp";
            // The quoted path goes to the Windows command interpreter; the started process is not
            // waited for, and failures are only printed.
            Runtime.getRuntime().exec("cmd /c  \"" + dir + System.getProperty("file.separator") + name + "\"");//如果文件有空格，则必须要用引号括住，不然找不到文件
            //如果在文件名称前面直接加上cmd /c 或 cmd /k，那么执行之后命令行程序就退出了，就无法使用命令行的其它命令了，保持该界面需执行cmd /k

        }catch(IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
    * <p>Title: getTempFile</p>
    * <p>Description: 获取文件列表</p>
    * @return 临时文件夹中的文件名
    */
    public String[] getTempFile()
    {
        // If the folder is missing, listFiles returns null, the length access throws and is
        // swallowed, and this empty array is returned.
        String[] names = new String[0];
         try
        {
        	 File[] file= new File(milatec+System.getProperty("file.separator")+"obtemp").listFiles();
        	 names = new String[file.length];
             for(int i=0;i<file.length;i++)
             {
            	 // Only names are returned, in the order listFiles gives, which is not sorted.
            	 names[i] = file[i].getName();
             }
        }
        catch(Exception e)
        {
        }
        return names;
    }

    /**
    * <p> Title: deleteAllFile</p>
    * <p>Description: 删除原件夹下的所有文件</p>
    */
    public void deleteAllFile()
    {
        try
        {
            File file = new File(milatec+System.getProperty("file.separator")+"obtemp");
            if(file.exists())
            {
            	// Only direct children are deleted, each delete result ignored, and then the
            	// folder itself, so getTempFile reports nothing until a later copy recreates it.
            	File[] subfile = file.listFiles();
            	for(int i = 0 ; i<subfile.length ; i++ )
            	{
            		subfile[i].delete();
            	}
            }
            file.delete();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    /**
	* <p>Description: 读取临时文件夹中原件的具体信息</p>
	* @param file_id
	*/
	public void saveOB(String file_id)
	{
		InputStream is = null;
		try
		{					
			List list = new ArrayList();
			File[] file= new File(milatec+System.getProperty("file.separator")+"obtemp").listFiles();
			for(int i=0;i<file.length;i++)
			{
				is = new FileInputStream(file[i]);
				byte[] blobByte = new byte[is.available()];
				is.read(blobByte);
				is.close();
				// Same split as elsewhere: s is -1 since getName() has no separator, and the name
				// divides at the last dot.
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
		}
		catch(Exception e)
		{
			e.printStackTrace();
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
        // The trailing separator stops a sibling like "obtemp2" from matching "obtemp" by prefix.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
    /**
    * <p> Title: deleteFile</p>
    * <p>Description: 删除文件</p>
    * @param name
    */
    public void deleteFile(String name)throws Exception
    {
        try
        {
            // name is taken relative to obtemp; a missing file is ignored.
            File file = new File(milatec+System.getProperty("file.separator")+"obtemp"+System.getProperty("file.separator")+name);
            if(file.exists())
                file.delete();
        }catch(Exception e)
        {
            e.printStackTrace();
            throw new Exception("删除临时文件失败！");
        }
    }
    /**
	* <p> Title: getOBByFileId</p>
	* <p>Description: 取出卷宗的原件并保存到临时文件夹</p>
	* @param file_id 卷宗的id
	* @return 原件文件名
	*/
	public String[] getOBByFileId(String file_id)
	{
		String[] str = null;
		OutputStream fs=null;
		try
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
			// The service is fetched on every call and kept in the field.
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManageOb_conf.xml");
			MyTestBean = (IBS_FileByManageOb) beanfactory.getBean("UnTax.FileByManageOb_Service");	
			List list = MyTestBean.getOBByFileId(file_id);
			// If the service returns null, size() throws here, the error is printed and null is
			// returned.
			str = new String[list.size()];
			if(list!=null&&list.size()>0)
			{			
				for(int i=0;i<list.size();i++)
				{
					XMLData data = (XMLData)list.get(i);		
					byte[] blobByte=(byte[]) data.get("ob");
					// A record with a null blob writes no file but still gets its name in the
					// result.
					if(blobByte!=null)
					{					
						File file = new File(filePath+System.getProperty("file.separator")+ data.get("ob_name").toString() +"."+data.get("ob_type").toString());
						// A name resolving outside obtemp ends the loop; the error is printed and
						// entries not yet filled stay null.
						if(!isInsideDir(file_dir, file))
						{
							throw new Exception("文件名无效！");
						}
						fs=new FileOutputStream(file);
						fs.write(blobByte);
						fs.flush();
						fs.close();
					}
					// Entry is ob_name + "." + ob_type, e.g. "scan.pdf", matching the file name
					// written above.
					StringBuffer sb = new StringBuffer();
					sb.append(data.get("ob_name").toString());
					sb.append(".");
					sb.append(data.get("ob_type").toString());
					str[i] = sb.toString();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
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
		// One name per stored record, in the order the service returned them.
		return str;
	}	
}

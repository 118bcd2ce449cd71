/*
 * Handles the toolbar commands of the income unit maintenance screen: actionPerformed reads the
 * DoMethod parameter, stores the module panel in parentMain, then dispatches to add, modify,
 * delete, query, import or export. Import reads the first sheet of an .xls file and checks each
 * row. It links six-character codes to a preceding three-character parent, sends the rows to the
 * service bean, and writes rejected rows to a separate error workbook. Delete checks the selected
 * tree node for children and linked items before asking the service to remove it.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.incomeunitmanage.ibs.IBS_IncomeUnitManage;
import com.milatec.untax.basedata.incomeunitmanage.ui.UI_IncomeUnitManage_Edit;
import com.milatec.untax.basedata.incomeunitmanage.ui.UI_IncomeUnitManage_Main;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.beans.factory.BeanFactory;

public class IncomeUnitManageAction extends CommonAction {
	private static final long serialVersionUID = 1L;
	String DoMethod = null;

	/**
	 * Reassigned on every actionPerformed call; Add, Del, Qry, Import and Export read it, so they
	 * depend on that call having run first.
	 */
	private UI_IncomeUnitManage_Main parentMain = null;

	private FTree tree; // 数据树

	public void actionPerformed(ActionEvent e) {

		// A DoMethod value matching no branch below falls through and does nothing.
		DoMethod = this.getParameter("DoMethod").toString();
		System.out.println("DoMethod :" + DoMethod);

		parentMain = (UI_IncomeUnitManage_Main) getModulePanel();

		if (DoMethod.equals("add")) {
			Add();
		} else if (DoMethod.equals("mod")) {
			Mod();
		} else if (DoMethod.equals("del")) {
			Del();
		} else if (DoMethod.equals("qry")) {
			Qry();
		} else if (DoMethod.equals("import")) {
			Import();
		} else if (DoMethod.equals("export")) {
			Export();
		}
	}

	private void Export() {
		System.out.println("导出");
		new FTableExcelExport(parentMain.pageRoller, parentMain.fTable).ftableExportWithView();

	}

	private void Import() {
		System.out.println("导入执收单位");
		
		// The same configuration file and bean name are looked up again in Del.
		BeanFactory factory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/basedata/incomeunitmanage/conf/IncomeUnitManage_Conf.xml");
		IBS_IncomeUnitManage beanIncomeUnitManage = (IBS_IncomeUnitManage) factory
				.getBean("UnTax.IncomeUnitManage_Service");
	
		List lstReceiveData =new ArrayList();
		JFileChooser jFileChooser = new JFileChooser(System.getProperty(
				"user.dir"));
		// Reused for every sheet row; each row is cloned into the list and then cleared.
		XMLData rowdata = new XMLData();
	
		Workbook book = null;
		WritableWorkbook workbook=null;
		JFrame parentFrame=new JFrame();
		try {
			jFileChooser.setFileFilter(new FileFilter()
			{
				public boolean accept(File file)
				{
					String name = file.getName().toLowerCase();
					return name.endsWith(".xls") || file.isDirectory();
				}
				public String getDescription()
				{
					return "EXCEL文件(.xls)";
				}
			});

			int result = jFileChooser.showOpenDialog(parentFrame);
			File selectedFile = null;
			
			// If the dialog is cancelled, selectedFile stays null and the method returns before
			// any workbook opens; the finally block still runs with both workbooks null.
			if (result == JFileChooser.APPROVE_OPTION )
				selectedFile = jFileChooser.getSelectedFile();
			
			jFileChooser.hide();
			if (selectedFile == null)
				return;
			
			String filePath = "";
			String fileName = "";
			String outfilePath ="";
			filePath = jFileChooser.getSelectedFile().getPath();
			fileName = jFileChooser.getSelectedFile().getName();
			outfilePath = jFileChooser.getSelectedFile().getParent();

			book = Workbook.getWorkbook(new File(filePath));
			Sheet sheet = book.getSheet(0);
			// Row 0 is treated as a header, so the loop below starts at 1.
			int row = sheet.getRows();
			// The array position is the cell column, for example column 2 becomes rg_code.
			String columname[] = { "chr_code", "chr_name", "rg_code",
					"onlybillunit", "ind_id", "unit_kind", "feelicencecode",
					"unit_address", "unit_post", "bill_man", "bill_tell",
					"bursar_man", "bursar_tell", "finance_man", "finance_tell",
					"unit_man", "unit_tell" };
			 
			// These lookups map the values typed in the sheet to stored IDs for ind_id and
			// unit_kind.
			XMLData xmdIND_ids = beanIncomeUnitManage
	.getEle_Industry_chr_ids();
			XMLData xmdUnit_Kind = beanIncomeUnitManage
	.getEle_UnitKind_chr_ids();
			// Codes already read from this file, used to catch duplicates within the import
			// itself.
			XMLData xmdCheckChrCode = new XMLData();
			for (int i = 1; i < row; i++) {
				int rowlength = sheet.getRow(i).length;
				// Rows with more than 17 cells are skipped entirely and never appear in the error
				// report.
				if (rowlength <= 17) {
					// When both code and name are blank, the name message replaces the code
					// message.
					rowdata.put("error", "");
					if (sheet.getCell(0, i).getContents().trim().equals(""))
						rowdata.put("error", "执收单位代码为空！！");
					if (sheet.getCell(1, i).getContents().trim().equals(""))
						rowdata.put("error", "执收单位名称为空！！");

					// 读取各列数据
					for (int j = 0; j < 17; j++) {
						rowdata.put(columname[j], sheet.getCell(j, i)
								.getContents().toString());
					}
					// The sheet index is zero-based, so i = 1 is reported as spreadsheet row 2.
					rowdata.put("rowno", new Integer(i + 1));
					// 执收单位信息重复
					if (parentMain.isIncomeUnitManageCodeExist(
									(String) rowdata.get("chr_code"))
									|| xmdCheckChrCode.containsKey(rowdata.get("chr_code"))) {
						rowdata.put("error", rowdata.get("error")
												+ "执收单位代码重复！！");
						System.out.println(rowdata.get("chr_code") + "---有重复！");
					}
					xmdCheckChrCode.put(rowdata.get("chr_code"), "");
					// 行业，单位性质

					rowdata.put("ind_id", Util
	.UIValueToDBValue(xmdIND_ids.get(rowdata.get("ind_id")), ""));
					rowdata.put("unit_kind", Util
	.UIValueToDBValue(xmdUnit_Kind.get(rowdata.get("unit_kind")), ""));
					rowdata.put("chr_id", UUIDRandom.generate());
					// Clone is required because rowdata is cleared and refilled for the next row.
					lstReceiveData.add(rowdata.clone());
					rowdata.clear();
				}

			}
			// 按代码长度设置上下级关系：3位为一级，6位挂在前面的3位代码下
			String chr_code1 = "";
			String chr_id1 = "";
			// Parents must come before their children in the file. For example, with 101, 101001,
			// 102001 in that order, 101 is top level, 101001 gets 101's chr_id, and 102001 gets no
			// parent_id, enabled or en_id because the last three-character code seen was 101.
			for(int i=0;i<lstReceiveData.size();i++){
				XMLData xdData = (XMLData)lstReceiveData.get(i);
				String chr_code = xdData.get("chr_code").toString().trim();
				String chr_id =xdData.get("chr_id").toString().trim();
				if(chr_code.length()==3){
					xdData.put("parent_id", "");
					xdData.put("enabled", "1");
					xdData.put("en_id", "");
					lstReceiveData.set(i, xdData);
					chr_code1 = chr_code;
					chr_id1 = chr_id;
				}
				else if(chr_code.length()==6 && chr_code.substring(0,3).equals(chr_code1)){
					xdData.put("parent_id", chr_id1);
					xdData.put("enabled", "1");
					xdData.put("en_id", "");
					lstReceiveData.set(i, xdData);
				}
		}
			System.out.println("-----------------");
			
			// The returned rows carry the error and rowno values used for the report below.
			List list = beanIncomeUnitManage.importUnitInfo(lstReceiveData);
			// The error file sits next to the source file: selecting units.xls writes unitserr.xls
			// in the same folder.
			String fileAdjust = "\\"
					+ fileName.substring(0, fileName.length() - 4) + "err";
			String fileXLS = fileAdjust + ".xls";

			workbook = Workbook.createWorkbook(new File(outfilePath
					+ fileXLS));

			WritableSheet sheetout = workbook.createSheet(
					"EXCEL导入失败原因", 0);

			Label label0 = new Label(0, 0, "EXCEL行数定位");
			sheetout.addCell(label0);
			Label label1 = new Label(1, 0, "导入失败原因");
			sheetout.addCell(label1);
			int num = 0;
			for (int i = 0; i < list.size(); i++) {
				XMLData xd = (XMLData) list.get(i);
				String s = "";
				// Only rows with a non-empty error are written; num starts at 1, so the report
				// rows sit under the header.
				if (!(xd.get("error").equals(""))) {
					++num;
					// 行号
					Label label = new Label(0, num, String.valueOf(xd.get("rowno")));
					sheetout.addCell(label);
					Label labe2 = new Label(1, num, (String) xd.get("error"));
					sheetout.addCell(labe2);
					System.out.println(xd.get("rowno") + " " + xd.get("error"));
				}

			}
			// The tree reloads only after the report is written, so a failure here skips the
			// refresh and shows the failure message instead.
			workbook.write();
			new MessageBox("导入执收单位信息完毕！", 2, 1).show();
			parentMain.intiTree();

		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox("导入执收单位信息失败：" + e.getMessage(), 2, 1).show();
		} finally {
			// Close failures are ignored so that closing one workbook does not stop the other from
			// closing.
			if (book != null)
				try {
					book.close();
				} catch (Exception e) {
				}
			if (workbook != null)
				try {
					workbook.close();
				} catch (Exception e) {
				}
		}

	}

	/**
	 * 功能： 按代码排序刷新数据查询
	 */
	private void Qry() {
		// Replaces any previous filter condition with ordering only.
		parentMain.condition =  " order by chr_code";
		// Reloads the current page using the pager's page size.
		parentMain.refreshDb(parentMain.pageIndex,parentMain.pageRoller.getPageRows());
	}

	/**
	 * 功能： 增加操作
	 */
	public void Add() {
//		获取参数 inputType 的值
		String sInputType = getParameter("inputType").toString();
		System.out.println("inputType :" + sInputType);
		try {
			// 打开增加对话框
			new UI_IncomeUnitManage_Edit(parentMain, sInputType, "add", false);

		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}

	}

	/**
	 * 功能： 修改操作
	 */
	public void Mod() {
//		获取参数 inputType 的值
		String sInputType = getParameter("inputType").toString();
		System.out.println("inputType :" + sInputType);
		tree = parentMain.tree;
		// The edit dialog opens only when a tree record is selected.
		XMLData copyData = (XMLData) tree.getSelectedData();
		if (copyData == null) {
			new MessageBox("请选择一条记录进行修改！", 2, 1).show();
			return;
		} else {
			try {
				// 打开修改对话框
				new UI_IncomeUnitManage_Edit(
						(UI_IncomeUnitManage_Main) this.getModulePanel(),
						sInputType, "mod", true);

			} catch (Exception err) {
				System.out.println("2:" + err.toString());
			}
		}

	}

	/**
	 * 功能： 删除操作
	 */
	public void Del() {
		tree = parentMain.tree;
		XMLData copyData = (XMLData) tree.getSelectedData();
		if (copyData == null) {
			new MessageBox("请选择一条记录进行删除！", 2, 1).show();
			return;
		}

		// A node with children cannot be deleted, so children must be removed first.
		if (tree.getSelectionCount() > 0) {
			// 获取选择 节点
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree
					.getLastSelectedPathComponent();

			if (selectedNode.getChildCount() > 0) {
				MessageBox mg = new MessageBox(
						"存在子节点，请先删除子节点再删除父节点!",
						2, 1);
				mg.setVisible(true);
				return;
			}
		}

		MessageBox msg = new MessageBox("确定删除" + copyData.get("chr_name")
				+ "吗？", 2, 3);

		msg.setVisible(true);
		// Only a result of 1 from the confirmation box continues to the delete.
		int bg = msg.getResult();
		if (bg != 1) {
			return;
		}
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/basedata/incomeunitmanage/conf/IncomeUnitManage_Conf.xml");
			IBS_IncomeUnitManage beanIncomeUnitManage = (IBS_IncomeUnitManage) factory
					.getBean("UnTax.IncomeUnitManage_Service");
			// 如果该单位已经设了项目关联则不能删除
			if(beanIncomeUnitManage.checkHasItem(tree.getSelectedData().get("chr_id").toString())){
				MessageBox mg = new MessageBox(
						"该单位已经设置了项目关联不能删除!",
						2, 1);
				mg.setVisible(true);
				return;
			}
			beanIncomeUnitManage.Del(copyData);
			// Rebuilds the tree so the removed node disappears.
			parentMain.intiTree();
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			new MessageBox("删除执收单位失败：" + err.getMessage(), 2, 1).show();
		}
	}
}

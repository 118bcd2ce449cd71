/*
 * Edit dialog for a bill settlement application, made of a header card, a unit picker and a detail
 * table of bill type, begin number, end number and quantity rows. The constructor builds the form
 * from an XML layout, gets the service bean from a Spring config, and wires cell editors so that
 * editing a number or quantity fills in the other fields of the row. Button clicks go through
 * click(), which hands saving and the unit violation check to background threads. run() picks its
 * job from the thread's name. The shared fields (method, guid, fTable, ListDelRow, saving,
 * areaRow) carry the state between these steps. In "mod" mode updateData must load the record and
 * set guid before any save can refer to it.
 */
package com.milatec.untax.billoffsidemanage.ui;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.ValueChangeListener;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillEndReport;
import com.milatec.untax.util.BillCalcAreaView;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.DefaultValue;
import com.milatec.untax.util.InputFrame;
import com.milatec.untax.util.ProgressFrame;
import com.milatec.untax.util.RefAdapter;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * Modal input dialog for one settlement application. It implements Runnable only so that click()
 * and the listeners can start threads named "save", "new_list" or "pecc" on this same object, and
 * run() branches on that name.
 */
public class UI_BillEndReport_Edit extends InputFrame implements Runnable {

	private static final long serialVersionUID = 1L;

	private FPanel panel;

	/**
	 * Static, so it is shared by every open dialog. Each constructor overwrites it from the view
	 * config before fTable.create() reads it.
	 */
	private static String DEPART_BUDGET_TABLE_ID;

	private FPanel panelOutTable;

	/**
	 * Its row_data is cloned as the template for every new blank detail row.
	 */
	private DefaultValue defaultValue;
	/**
	 * Service from the Spring config. All lookups, range checks and the final save go through it.
	 */
	public IBS_BillEndReport BillEndReportBean;

	/**
	 * Parent list window. It supplies the module id, the client flag, the tree filter SQL and the
	 * checked rows, and its tables are reloaded after a save.
	 */
	private UI_BillEndReport_Main bgMain;

	/**
	 * "add" or "mod" as passed in. It chooses between loading a record and starting with a blank
	 * row, and it is passed on to saveorUpdateKindData.
	 */
	private String method;

	/**
	 * chr_id of the record being modified. Only updateData sets it, so in add mode it stays null
	 * for the validation and save calls.
	 */
	private String guid;

	/**
	 * Current row index of the parent table, clamped to 0 when nothing is current.
	 */
	int row = 0;

	private FTextField billserial_no;

	private FLabel create_user;

	private FLabel create_date;

	public FTreeAssistInput en_id;

	/**
	 * Hidden label whose title is a five-character prefix followed by the record number. The save
	 * paths strip those five characters to recover the number.
	 */
	private FLabel order_num;

	private FTextArea remark;

	private String ModuleID;

	private FComboBox choose;

	private FButton new_list;

	public FListPanel parentTable;

	/**
	 * Detail rows the user has deleted. They are handed to the service at save time so the stored
	 * rows can be removed as well.
	 */
	private List ListDelRow;

	private XMLData xMLData_tempInfo_up; /* 要生成的信息 */

	/**
	 * Detail rows stored under guid. They are re-read just before each save and passed as the
	 * prior state next to the edited table data.
	 */
	private List list_tempInfo_down; /* 存放临时表的信息 */
	/**
	 * Unit of the record as it was loaded in updateData. It is sent as "last_en" only by the
	 * "save" path.
	 */
	private String last_en; /* 存放 单位的信息 */

	/**
	 * Builds and shows the dialog: layout, service, listeners, the default serial number, and then
	 * either the selected record or one blank row. The dialog is centered and shown at the end.
	 * Any exception thrown along the way is printed, and setVisible is then never reached.
	 */
	@SuppressWarnings("unchecked")
    public UI_BillEndReport_Edit(final UI_BillEndReport_Main bgMain, String Method,
			List checkData, String bank) {

		super(Global.mainFrame, "", true);
		this.ModuleID = bgMain.getModuleID();
        UIControlFactory factory;
        try {
            factory = new UIControlFactory(
                    "com/milatec/untax/billoffsidemanage/xml/BillEndReport_Edit.xml");
            panel = (FPanel) factory.createControlById("panel_main");
            BeanFactory factoryBean = BeanFactoryUtil
                    .getSpringBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillEndReport_Conf.xml");
            BillEndReportBean = (IBS_BillEndReport) factoryBean
                    .getBean("UnTax.BillEndReport_Service");
            DEPART_BUDGET_TABLE_ID = ConfigUtil.getStrViewObject(
                    "billendreport", "detail_table");

            getContentPane().add(panel);

            this.defaultValue = new DefaultValue(this);
            this.method = Method;
            this.bgMain = bgMain;
            this.ListDelRow = new ArrayList();

            // Each button gets a RefAdapter bound to this dialog. click() then tells the buttons
            // apart by the id of the event source.
            List list = UITools.getControlByType(this, "button");
            for (int i = 0; list != null && i < list.size(); i++) {
                ((FButton) list.get(i)).addActionListener(new RefAdapter(this));
            }

            billserial_no = (FTextField) panel.getSubControl("billserial_no");
            // A fresh default serial number from the bill type service. It is fetched again after
            // each "save and new".
            billserial_no.setValue(ServiceFactory.getBillTypeServices()
                    .getBillNo("401209", null));/* 生成一个系统默认的发票序列号 */
            create_user = (FLabel) panel.getSubControl("create_username");
            create_date = (FLabel) panel.getSubControl("create_date");
            order_num = (FLabel) panel.getSubControl("order_num");
            order_num.setVisible(false);

            new_list = (FButton) panel.getSubControl("new_list");
            choose = (FComboBox) panel.getSubControl("choose");
            // Combo values "0" to "4" each open one detail report by its code and title. Any other
            // value does nothing, and report errors are only printed.
            choose.addValueChangeListener(new ValueChangeListener() {
                public void valueChanged(ValueChangeEvent e) {
                    try {
                        System.out.println("报表ID : "
                                + choose.getValue());
                        String report_id = choose.getValue().toString();

                        if (report_id.equalsIgnoreCase("0")) {
                            Util.printDetailReportFrom(UI_BillEndReport_Edit.this, "401q15", "票据库存表"); 
                        } else if (report_id.equalsIgnoreCase("1")) {
                            Util.printDetailReportFrom(UI_BillEndReport_Edit.this, "401q17", "单位违规记录"); 
                        } else if (report_id.equalsIgnoreCase("2")) {
                            Util.printDetailReportFrom(UI_BillEndReport_Edit.this, "401q16", "历史结报记录"); 
                        } else if (report_id.equalsIgnoreCase("3")) {
                            Util.printDetailReportFrom(UI_BillEndReport_Edit.this, "401q05", "单位项目鉴定表"); 
                        } else if (report_id.equalsIgnoreCase("4")) {
                            Util.printDetailReportFrom(UI_BillEndReport_Edit.this, "401776", "收费项目及标准");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            });
            en_id = (FTreeAssistInput) panel.getSubControl("en_id");
            en_id.setIsSetValueByExistingData(false);
            // Choosing a unit starts the "pecc" thread, which counts that unit's violation
            // records. Pressing Enter in the editor starts it as well, so the check can run twice
            // for one choice.
            en_id.addValueChangeListener(new ValueChangeListener() {
                public void valueChanged(ValueChangeEvent e) {
                    Thread pecc = new Thread(UI_BillEndReport_Edit.this,
                            "pecc");
                    pecc.start();
                }
            });

            en_id.getEditor().addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        Thread pecc = new Thread(UI_BillEndReport_Edit.this,
                                "pecc");
                        pecc.start();
                    }
                }
            });

            // In client mode the unit tree is limited to units linked to the current user. Single
            // quotes in the user id are doubled so the SQL string literal stays closed.
            if (this.bgMain.client.equals("client")) {
                en_id.setSearchCondition(" and chr_id in (select ien_id from untax_ienusermanage where user_id='"
                        + String.valueOf(Global.getUserId()).replace("'", "''") + "' )");
            }

            en_id.setOnlyLeafCanBeSelected(true);

            remark = (FTextArea) panel.getSubControl("remark");

            // Only new records show the current user and time here. In "mod", updateData
            // overwrites these titles from the loaded record.
            if (Method.equals("add")) {
                create_user.setTitle("制单人：" + Global.user_code
                        + " " + Global.getUserName());
                create_date.setTitle("制单日期：" + DateTimeUtils.getNowStrTime());

                create_user.setForeground(Color.BLUE);
                create_date.setForeground(Color.BLUE);
            }

            // Each of these three steps has its own try, so a failure is printed and the next step
            // still runs. But if the panel or the table is null, the later calls throw into the
            // outer catch, and the dialog is not shown.
            try {
                panelOutTable = (FPanel) panel.getSubControl("panel_02");
            } catch (RuntimeException e) {
                panelOutTable = null;
                e.printStackTrace();
            }
            try {
                fTable = new FListPanel();
                fTable.create(DEPART_BUDGET_TABLE_ID);
            } catch (RuntimeException e) {
                fTable = null;
                e.printStackTrace();
            }
            try {
                panelOutTable.add(fTable);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            // When a bill type cell finishes editing, the row's bill_length is refreshed for the
            // new type.
            fTable.getColumnById("untax_billtype_id").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {

                        }

                        public void editingStopped(ChangeEvent e) {
                            billTypeEditingEvent();
                        }
                    });
            // When the begin or end number finishes editing, both are zero-padded and the quantity
            // is recomputed.
            fTable.getColumnById("bgn_bill_no").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {

                        }

                        public void editingStopped(ChangeEvent e) {
                            numEditingEvent();
                        }
                    });

            fTable.getColumnById("end_bill_no").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {

                        }

                        public void editingStopped(ChangeEvent e) {
                            numEditingEvent();
                        }
                    });

            // When the quantity finishes editing, the end number is recomputed from the begin
            // number.
            fTable.getColumnById("store_num").getCellEditor()
                    .addCellEditorListener(new CellEditorListener() {
                        public void editingCanceled(ChangeEvent e) {

                        }

                        public void editingStopped(ChangeEvent e) {
                            store_numEvent();
                        }
                    });

            // A new record starts with one blank row whose chr_id is a fresh random id.
            if (Method.equals("mod")) {
                updateData();
            } else {
                String chr_id = UUIDRandom.generate();
                XMLData defxmlData = (XMLData) defaultValue.row_data.clone();
                defxmlData.put("chr_id", chr_id);
                fTable.addRow(defxmlData);
            }

            /** 窗口大小设置 */
            this.setTitle("结报申请");

            // The 900x550 window is centered on the screen. On a 1920x1080 screen it lands at
            // (510, 265).
            Dimension d = new Dimension(900, 550);

            this.setSize(d);
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
                            (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
            setVisible(true);
        } catch (Exception err) {
            err.printStackTrace();
        }
	}

    /**
     * Handles every button of the dialog. The button id is read by reflection, because the source
     * type is not fixed. If no getId method can be found or called, the error is logged and the
     * click is ignored.
     */
    public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
		}

		// "Save and new" asks for confirmation and goes on only when the result is 1. It does not
		// check or set the saving flag.
		if (id.equalsIgnoreCase("new_list")) {
			try {

				MessageBox msg = new MessageBox("确定要【保存】吗？",
						2, 3);
				msg.show();

				if (msg.getResult() != 1) {
					return;
				}
				Thread save = new Thread(this, "new_list");
				save.start();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			try {

				this.dispose();
			} catch (Exception err) {

				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		if (id.equalsIgnoreCase("add_row")) {
			try {
				String chr_id = UUIDRandom.generate();
				XMLData defxmlData = (XMLData) defaultValue.row_data.clone();
				defxmlData.put("chr_id", chr_id);
				fTable.addRow(defxmlData);

			} catch (Exception err) {
                err.printStackTrace();
			}
		}

		// The checked rows are inserted at indexes 0..n-1 of ListDelRow, so they go in front of
		// earlier deletions. For example, [A] followed by deleting B and C gives [B, C, A].
		if (id.equalsIgnoreCase("del_row")) {

			if ((fTable.getSelectedDataByCheckBox() != null)
					&& (fTable.getSelectedDataByCheckBox().size() > 0)) {
				for (int i = 0; i < fTable.getSelectedDataByCheckBox().size(); i++) {
					ListDelRow.add(i, fTable.getSelectedDataByCheckBox()
							.get(i));
				}
				fTable.deleteSelectedRows();
			} else {
				new MessageBox("请选择要删除的记录！", 2,
						1).show();
			}

		}

		// The saving flag stops a second save thread while one is running. Only the failure path
		// of run() resets it, since success disposes the dialog.
		if (id.equalsIgnoreCase("btn_save")) {
			try {
				if (method.equals("add")) {
				}

				if (saving) {
					return;
				}
				saving = true;
				Thread save = new Thread(this, "save");
				save.start();
			} catch (Exception err) {
				err.printStackTrace();
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		// 选择单位
		if (id.equalsIgnoreCase("select_area")) {
			try {

				if ((Util.UIValueToDBValue(en_id.getValue(), "")).equalsIgnoreCase("")) {
					throw new Exception("请选择单位！");
				}

				// The first "and" of the parent's tree filter is replaced by a space, so that the
				// filter can follow "untax_billname." inside the subquery.
				String sqltree = bgMain.selecttreesql.replaceFirst("and", " ");
				sqltree = " and billType_id in (select chr_id from untax_billname where untax_billname. "
						+ sqltree + " ) ";

				String sTable = BillCalcAreaView
						.findCanReportAreaByPara(Util.UIValueToDBValue(en_id
								.getValue(), ""));

				// Selects the ranges from the view built for the unit. Quantity is computed as end
				// - begin + 1. Bill type aliases are given so that the rows fit the detail table.
				// The text ends with "and billType_id" and is passed to the picker as is.
				String sqlWhere = "select billType_id as untax_billname_id, "
						+ "billType_id as untax_billtype_id, "
						+ "bgn_bill_no ,"
						+ "end_bill_no ,"
						+ "\t( end_bill_no-bgn_bill_no+1) as  store_num, "
						+ "\t(select bill_length from untax_billname "
						+ "\twhere chr_id = billType_id) as bill_length,"
						+ "\trg_code , en_id,  "
						+ " (select   chr_code||' '||chr_name from untax_billname where chr_id = billType_id) as untax_billname "
						+ "\tfrom  ("
						+ sTable
						+ ") r "
						+ "where 1=1"
						+ sqltree
						+ "  "
						+ " and  "
						+ "en_id = '"
						+ Util.UIValueToDBValue(en_id.getValue(), "").replace("'", "''") + "' "
						+ "\tand " + " \t billType_id "
						+ "";
				
				  // The stored rows of this record go to the picker with untax_billtype_id renamed
				  // to untax_billname_id, matching the query's alias.
				  list_tempInfo_down = BillEndReportBean.findDataListByName(guid);
				  new com.milatec.untax.billinstoremanage.ui.UI_SearchCheckBill_Edit(
								  this, "选取单位额度", sqlWhere, 
								  Util.XMLDataKeyToOtherKey(list_tempInfo_down,
								  "untax_billtype_id", "untax_billname_id"), "",null);
							}catch (Exception err) {

				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}

		// Opens the violation note editor for exactly one current row that has a bill type. The
		// unit is copied into bgMain.en_idstr before that editor is built.
		if(id.equalsIgnoreCase("add_peccancy")){
			try{
				if ((Util.UIValueToDBValue(en_id.getValue(),"")).equalsIgnoreCase("")){
					throw new Exception("请选择单位！");
				}
				XMLData getCurrRowXmlData=fTable.getCurrentRow();
				if(getCurrRowXmlData==null||fTable.getSelectedDataByCheckBox().size()>1||Util.UIValueToDBValue(getCurrRowXmlData.get("untax_billtype_id"),"").equalsIgnoreCase("")){
					throw new Exception("请选择一条正确数据！");
				}
				String bchr_id=Util.UIValueToDBValue(getCurrRowXmlData.get("chr_id"),"");
				bgMain.en_idstr=Util.UIValueToDBValue(en_id.getValue(),"");
				new UI_UnitPeccancyNote_Edit(bgMain,bchr_id);
			} catch (Exception err){
				new MessageBox(err.getMessage(),1,1).show();
			} 
		}
	}

	/**
	 * Progress window shared by both save paths. It is disposed on success and on failure.
	 */
	ProgressFrame pf = null;

	/**
	 * volatile because the click handler reads it on the event thread while the save thread resets
	 * it.
	 */
	private volatile boolean saving = false;

	/**
	 * Set by checkArea to the outer row index of the pair it last compared. It is read for the
	 * conflict message.
	 */
	private int areaRow = -1;

	/**
	 * One body for three jobs, chosen by thread name. "save" validates and saves then closes.
	 * "pecc" reports the unit's violation count. "new_list" validates and saves then clears the
	 * form for the next entry.
	 */
	public void run() {

		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {

			try {
				// The window is locked and a wait cursor is shown until the save finishes or
				// fails.
				setEnabled(false);
				pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				XMLData xmlData = new XMLData();
				FCard card = (FCard) panel.getSubControl("billCard");
				// 标准 2 卡片取数据
				xmlData = card.getData();

				// Strips the five-character label prefix to get the order number. guid is null
				// when adding.
				xmlData.put("order_num", order_num.getTitle().substring(5,
						order_num.getTitle().length()));
				xmlData.put("guid", guid);
				xmlData.put("ModuleID", ModuleID);

				// 标准 3 数据检查

				if ((billserial_no.getValue() == null)
						|| (billserial_no.getValue().toString().equals(""))) {
					throw new Exception("申请单号输入不正确！");
				}
				// 单位
				if ((en_id.getValue() == null)
						|| (en_id.getValue().toString().equals(""))) {
					throw new Exception("单位输入不正确！");
				}
				// 明细
				if ((fTable.getData() == null)
						|| (fTable.getData().size() <= 0)) {
					throw new Exception("明细数据不能为空! ");
				}

				// Rows are checked in order, and the first failing rule throws with a 1-based row
				// number. The catch below turns that into a message box.
				for (int i = 0; i < fTable.getData().size(); i++) {
					Map data = fTable.getDataByIndex(i);

					if (data.get("untax_billtype_id") == null
							|| data.get("untax_billtype_id").toString().trim()
									.equals("")) {
						throw new Exception("票据样式不能为空！");
					}
					if (data.get("bgn_bill_no") == null
							|| data.get("bgn_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
					}
					if (data.get("end_bill_no") == null
							|| data.get("end_bill_no").equals("")) {
						throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
					}
					// The number length comes from the row when the bill type editor has already
					// filled it. Otherwise it is looked up for the row's bill type.
					int bill_length = 0;
					if (data.get("bill_length") != null)
						bill_length = Integer.parseInt(data.get("bill_length")
								.toString());
					else
						bill_length = Integer.parseInt(BillEndReportBean
								.findDataListByBillLength(
										data.get("untax_billtype_id")
												.toString()).get("bill_length")
								.toString());

					/** 获取起始、结束号，检查是否符合发票长度 */
					String bgn = data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
					String end = data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();
					// Parsing only validates the text: digits with an optional sign. The text
					// itself is kept, leading zeros included.
					try {
						@SuppressWarnings("unused")
						BigInteger x_bgn = new BigInteger(bgn);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
					}
					try {
						@SuppressWarnings("unused")
						BigInteger x_end = new BigInteger(end);
					} catch (Exception err) {
						throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
					}

					// Only numbers longer than the bill length are rejected, because shorter ones
					// are zero-padded when edited. With length 8, "123456789" fails.
					if (bgn.length() > bill_length) {
						throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为"
								+ bill_length + "位");
					}
					if (end.length() > bill_length) {
						throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为"
								+ bill_length + "位");
					}

					/** 检查明细数据中的票据区间冲突 */
					if (checkArea() != -1) {
						throw new Exception("当前明细数据区间重复！详细：第" + (areaRow + 1)
								+ "行和第" + (checkArea() + 1) + "行票据样式区间重复! ");
					}

					/** 检查 明细区间数据 和 数据库 票据区间冲突 */

					if (BillEndReportBean.verdictAreaIsUsed(bgn, end, xmlData
							.get("guid") == null ? null : xmlData.get("guid")
							.toString(), data.get("untax_billtype_id")
							.toString())) {
						throw new Exception(" 数据库已经存在相应的区间: 第" + (i + 1) + "行区间数据数据重复！");
					}
					// 校验数量
					if ((data.get("store_num") == null)
							|| (data.get("store_num").toString().trim()
									.equals(""))) {
						throw new Exception("第" + (i + 1) + "行数量不能为空！");
					}

					if ((data.get("store_num") == null)
							|| (data.get("store_num").equals(""))) {
						throw new Exception("第" + (i + 1) + "行数量不能空！");
					}

					// The quantity must parse as an integer greater than zero. A non-numeric value
					// throws from the BigInteger constructor, and its message is shown.
					if ((new BigInteger(data.get("store_num").toString())
							.compareTo(new BigInteger("0")) == -1)
							|| (new BigInteger(data.get("store_num").toString())
									.compareTo(new BigInteger("0")) == 0)) {
						throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
					}
					/********************************************************************
					 * **************请选择对账***************
					 */
					if ((Util.UIValueToDBValue(data.get("checked"),""))
							.equals("")) {
						throw new Exception("第" + (i + 1) + "行核对必须选择！");
					}

					/** 检查该区间能否申请结报 */
					boolean bol = BillEndReportBean.getBillTypeNumIsUsed(
							data.get("untax_billtype_id").toString(),
							data.get("bgn_bill_no").toString(),
							data.get("end_bill_no").toString(), en_id
									.getValue().toString(), guid);
					if (!bol) {
						throw new Exception("第" + (i + 1) + "行票据样式数量区间不能结报！");
					}
				}

				/********* 标准3 数据检查 结束 ******************/

				xmlData.put("last_en", last_en);
				// The stored rows are re-read here so the service gets their state at save time
				// and not at load time.
				list_tempInfo_down = BillEndReportBean
						.findDataListByName(guid);

				BillEndReportBean.saveorUpdateKindData(xmlData, method,
						fTable.getData(), ListDelRow, list_tempInfo_down);
				// Both modes reload the parent's current page. "mod" also clears the parent's
				// detail table.
				if (method.equals("mod")) {
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
					bgMain.mxTable.removeData();
				} else if (method.equals("add")) {
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				}

				// The progress window and the dialog close before the result message is shown.
				pf.dispose();
				this.dispose();
				if (method.equals("mod")) {
					new MessageBox("数据更新成功 ！", 2,
							1).show();
				} else {
					new MessageBox("数据添加成功 ！", 2,
							1).show();
				}

            } catch (Exception err) {
                err.printStackTrace();

                pf.dispose();
                setEnabled(true);
                saving = false;
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                if (!err.getMessage().equals("new")) {
                    new MessageBox(err.getMessage(), 1, 1)
                            .show();
                }
            }
        }

        // Looks up the violation records of the current unit and shows their count only when there
        // is at least one. Errors are only printed.
        if ((Thread.currentThread().getName().equalsIgnoreCase("pecc"))) {
            try {
                System.out.println("检查单位票据违规!");

                List listPecc = BillEndReportBean
                        .getPeccancyNot(Util.UIValueToDBValue(en_id
                                .getValue(), ""));
                if (listPecc.size() > 0) {
                    new MessageBox("该单位有" + listPecc.size() + "条违规记录 ！",
                                2, 1).show();
                }

            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        // Same checks as "save" with three differences: there is no unit check before the loop,
        // the settle check passes "" instead of guid, and last_en is not sent.
        if ((Thread.currentThread().getName().equalsIgnoreCase("new_list"))) {

            /******************************************************************
             * 保存后新增 **************************************
             */
            try {
                setEnabled(false);
                pf = new ProgressFrame(this, "正在保存数据，请稍候......", false);
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                XMLData xmlData = new XMLData();
                FCard card = (FCard) panel.getSubControl("billCard");
                // 标准 2 卡片取数据
                xmlData = card.getData();

                xmlData.put("order_num", order_num.getTitle().substring(5,
                        order_num.getTitle().length()));
                xmlData.put("guid", guid);
                xmlData.put("ModuleID", ModuleID);

                // 标准 3 数据检查

                if ((billserial_no.getValue() == null)
                        || (billserial_no.getValue().toString().equals(""))) {
                    throw new Exception("申请单号输入不正确！");
                }
                // 明细
                if ((fTable.getData() == null)
                        || (fTable.getData().size() <= 0)) {
                    throw new Exception("明细数据不能为空! ");
                }

                for (int i = 0; i < fTable.getData().size(); i++) {
                    Map data = fTable.getDataByIndex(i);

                    if (data.get("untax_billtype_id") == null
                            || data.get("untax_billtype_id").toString().trim()
                                    .equals("")) {
                        throw new Exception("票据样式不能为空！");
                    }
                    if (data.get("bgn_bill_no") == null
                            || data.get("bgn_bill_no").equals("")) {
                        throw new Exception("第" + (i + 1) + "行起始号码不能为空！");
                    }
                    if (data.get("end_bill_no") == null
                            || data.get("end_bill_no").equals("")) {
                        throw new Exception("第" + (i + 1) + "行终止号码不能为空！");
                    }
                    int bill_length = 0;
                    if (data.get("bill_length") != null)
                        bill_length = Integer.parseInt(data.get("bill_length")
                                .toString());
                    else
                        bill_length = Integer.parseInt(BillEndReportBean
                                .findDataListByBillLength(
                                        data.get("untax_billtype_id")
                                                .toString()).get("bill_length")
                                .toString());

                    /** 获取起始、结束号，检查是否符合发票长度 */
                    String bgn = data.get("bgn_bill_no") == null ? "0" : data.get("bgn_bill_no").toString();
                    String end = data.get("end_bill_no") == null ? "0" : data.get("end_bill_no").toString();
                    try {
                        @SuppressWarnings("unused")
                        BigInteger x_bgn = new BigInteger(bgn);
                    } catch (Exception err) {
                        throw new Exception("第" + (i + 1) + "行起始号码格式不正确！");
                    }
                    try {
                        @SuppressWarnings("unused")
                        BigInteger x_end = new BigInteger(end);
                    } catch (Exception err) {
                        throw new Exception("第" + (i + 1) + "行终止号码格式不正确！");
                    }

                    if (bgn.length() > bill_length) {
                        throw new Exception("第" + (i + 1) + "行起始号码长度不正确！正确号码长度为"
                                + bill_length + "位");
                    }
                    if (end.length() > bill_length) {
                        throw new Exception("第" + (i + 1) + "行终止号码长度不正确！正确号码长度为"
                                + bill_length + "位");
                    }

                    /** 检查明细数据中的票据区间冲突 */
                    if (checkArea() != -1) {
                        throw new Exception("当前明细数据区间重复！详细：第" + (areaRow + 1)
                                + "行和第" + (checkArea() + 1) + "行票据样式区间重复! ");
                    }

                    /** 检查 明细区间数据 和 数据库 票据区间冲突 */

                    if (BillEndReportBean.verdictAreaIsUsed(bgn, end, xmlData
                            .get("guid") == null ? null : xmlData.get("guid")
                            .toString(), data.get("untax_billtype_id")
                            .toString())) {
                        throw new Exception(" 数据库已经存在相应的区间: 第" + (i + 1) + "行区间数据数据重复！");
                    }
                    // 校验数量
                    if ((data.get("store_num") == null)
                            || (data.get("store_num").toString().trim()
                                    .equals(""))) {
                        throw new Exception("第" + (i + 1) + "行数量不能为空！");
                    }

                    if ((data.get("store_num") == null)
                            || (data.get("store_num").equals(""))) {
                        throw new Exception("第" + (i + 1) + "行数量不能空！");
                    }

                    if ((new BigInteger(data.get("store_num").toString())
                            .compareTo(new BigInteger("0")) == -1)
                            || (new BigInteger(data.get("store_num").toString())
                                    .compareTo(new BigInteger("0")) == 0)) {
                        throw new Exception("第" + (i + 1) + "行数量不能为零和负数！");
                    }
                    /**
                     * *****************************请选择对账***************
                     */
                    if ((Util.UIValueToDBValue(data.get("checked"),""))
                            .equals("")) {
                        throw new Exception("第" + (i + 1) + "行核对必须选择！");
                    }

                    /** 检查该区间能否申请结报 */
                    boolean bol = BillEndReportBean.getBillTypeNumIsUsed(
                            data.get("untax_billtype_id").toString(),
                            data.get("bgn_bill_no").toString(),
                            data.get("end_bill_no").toString(), en_id
                                    .getValue().toString(), "");
                    if (!bol) {
                        throw new Exception("第" + (i + 1) + "行票据样式数量区间不能结报！");
                    }

                }

                /********* 标准3 数据检查 结束 ******************/

                list_tempInfo_down = BillEndReportBean
                        .findDataListByName(guid);

                BillEndReportBean.saveorUpdateKindData(xmlData, method,
                        fTable.getData(), ListDelRow, list_tempInfo_down);
                bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);

                pf.dispose();
                // After a successful save the form is reset for the next application: new serial
                // number, no unit, and one blank row. The dialog stays open.
                billserial_no.setValue(ServiceFactory.getBillTypeServices()
                        .getBillNo("401209", null));/* 生成一个系统默认的发票序列号 */
                this.en_id.setValue(null);
                fTable.removeData();
                String chr_id = UUIDRandom.generate();
                XMLData defxmlData = (XMLData) defaultValue.row_data.clone();
                defxmlData.put("chr_id", chr_id);
                fTable.addRow(defxmlData);

                setEnabled(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                this.setVisible(true);

            } catch (Exception err) {

                err.printStackTrace();

                pf.dispose();
                setEnabled(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }

	}

	/**
	 * 修改内容
	 */
	public void updateData() {
        try {
            FLabel mainTitle = (FLabel) panel.getSubControl("billtitle");
            mainTitle.setText("票据结报申请单修改");

            parentTable = bgMain.lTable;// 父listpanel对象
            row = parentTable.getCurrentRowIndex();// 得到当前行号
            if (row < 0) {
                row = 0;
            }

            List billData = parentTable.getSelectedDataByCheckBox();// 得到选中的数据

            XMLData retData = null;

            if (billData != null && billData.size() > 0) {
                retData = (XMLData) billData.get(0);
            }

            guid = retData.get("chr_id").toString();
            // Keeps the loaded unit so the save can send it as "last_en".
            last_en = Util.UIValueToDBValue(retData.get("en_id"), null);
            /**
             * 设置FCard卡片上的值
             */
            FCard card = (FCard) panel.getSubControl("billCard");
            card.setData(retData);
            create_user.setTitle("制单人：" + retData.get("create_username"));
            create_date.setTitle("制单日期：" + retData.get("create_date"));
            order_num.setTitle("单据编号：" + retData.get("order_num"));

            /** 设置明细表上的值 */
            fTable.setData(BillEndReportBean.findDataListByName(guid));

            // 获取数据

            xMLData_tempInfo_up = ((FCard) panel.getSubControl("billCard"))
                    .getData(); /* 卡片的信息 */
            xMLData_tempInfo_up.put("guid", guid);
            xMLData_tempInfo_up.put("ModuleID", ModuleID);
            list_tempInfo_down = BillEndReportBean
                    .findDataListByName(guid);

            // "Save and new" is disabled while modifying an existing record.
            new_list.setEnabled(false);

            Thread pecc = new Thread(this, "pecc");
            pecc.start();
        } catch (Exception err) {

            err.printStackTrace();
        }

	}

	/**
	 * Recomputes the current row's quantity as end - begin + 1 with int arithmetic. A missing
	 * number counts as "0". For begin "00000101" and end "00000150" it stores "50". The row is
	 * deleted and re-added at the same index so that the table shows the new value.
	 */
	public void refreshSum() {
		int thisrow = fTable.getCurrentRowIndex();

		XMLData retData = fTable.getCurrentRow();

        String bgn = retData.get("bgn_bill_no") == null ? "0" : 
            retData.get("bgn_bill_no").toString();
        String end = retData.get("end_bill_no") == null ? "0" : 
            retData.get("end_bill_no").toString();
        
		String count = (Integer.parseInt(end) - Integer.parseInt(bgn) + 1) + "";

		retData.put("store_num", count);

		fTable.deleteRow(thisrow);

		fTable.addRow(retData, thisrow);
	}

	/**
	 * For each row, asks the service about received ranges. Element 0 is read as a status and
	 * element 3 as the matching ranges. An empty list means the type was never received, and
	 * status "0" means the number range is wrong. In both cases the listed ranges are shown, for
	 * example "{00000101 - 00000150}", and false is returned.
	 */
	public boolean checknum() throws Exception {
		for (int k = 0; k < fTable.getData().size(); k++) {
			XMLData lData = (XMLData) fTable.getData().get(k);

			String bgn = lData.get("bgn_bill_no").toString();
			String end = lData.get("end_bill_no").toString();
			String billname = lData.get("untax_billtype_id").toString();

			List fList = BillEndReportBean.getAllAreaInfo("", billname,
					"untax_billreceive_area", bgn, end);

			String status = fList.get(0).toString();

			String mes = "该票据样式区间号有：";
			List qList = (List) fList.get(3);
			if (qList.size() <= 0) {
				new MessageBox("对不起,该票据样式尚未领用！", 1)
						.show();
				return false;
			}

			for (int i = 0; i < qList.size(); i++) {
				XMLData xdata = (XMLData) qList.get(i);

				mes += "{";

				mes += xdata.get("bgn_bill_no").toString();
				mes += " - ";
				mes += xdata.get("end_bill_no").toString();
				mes += "},  ";
			}

			if (status.equals("0")) {

				new MessageBox("对不起,该票据样式号码段有误！" + mes,
						1, 1).show();
				return false;
			}
		}

		return true;
	}

	// 自动结束号需要从新设置
	public void store_numEvent() {
		try {
			XMLData retData = fTable.getCurrentRow();

			if (retData.get("untax_billtype_id") == null
					|| retData.get("untax_billtype_id").toString().equals("")) {
				return;
			}
			if (retData.get("bgn_bill_no") == null
					|| retData.get("bgn_bill_no").toString().equals("")) {
				return;
			}

			String bgn = retData.get("bgn_bill_no").toString();
			String end = "";
			String store_num = retData.get("store_num").toString();

			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = (big_bgn.add(new BigInteger(store_num)))
					.subtract(new BigInteger("1"));

			end = big_end.toString();

			// 判断是否需要加0开头
			int bill_length = 0;

			// A missing bill_length is fetched once and written back to the row, so later edits
			// reuse it.
			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillEndReportBean
						.findDataListByBillLength(
								retData.get("untax_billtype_id").toString())
						.get("bill_length").toString());

				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());

			// A computed end of "0" is not written. An end longer than the bill length is written
			// without padding.
			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}
		} catch (Exception err) {
            err.printStackTrace();
        }
	}

	/**
	 * Copies the bill_length of the newly chosen bill type into the current row. Lookup errors are
	 * printed, and the row then keeps its old length.
	 */
	public void billTypeEditingEvent() {
		try {

			XMLData retData = fTable.getCurrentRow();
			XMLData finData = null;

            try {
                finData = BillEndReportBean
                        .findDataListByBillLength(retData
                                .get("untax_billtype_id").toString());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            try {
                fTable.getCurrentRow().put("bill_length",
                        finData.get("bill_length"));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
	}

	/**
	 * Zero-pads begin and end to the bill length and stores end - begin + 1 as the quantity. For
	 * "101" and "150" with length 8 this gives "00000101", "00000150" and quantity "50". Any
	 * exception is ignored.
	 */
	public void numEditingEvent() {
		try {
			XMLData retData = fTable.getCurrentRow();
			if (retData.get("untax_billtype_id") == null
					|| retData.get("untax_billtype_id").toString().equals("")) {
				return;
			}

			String bgn = retData.get("bgn_bill_no") == null ? "0" 
			        : retData.get("bgn_bill_no").toString();
			String end = retData.get("end_bill_no") == null ? "0" 
			        : retData.get("end_bill_no").toString();
			
			BigInteger big_bgn = new BigInteger(bgn);
			BigInteger big_end = new BigInteger(end);
			BigInteger count = (big_end.subtract(big_bgn))
					.add(new BigInteger("1"));

			// 判断是否需要加0开头
			int bill_length = 0;

			if (retData.get("bill_length") == null) {
				bill_length = Integer.parseInt(BillEndReportBean
						.findDataListByBillLength(
								retData.get("untax_billtype_id").toString())
						.get("bill_length").toString());

				fTable.getCurrentRow().put("bill_length",
						String.valueOf(bill_length));
			} else
				bill_length = Integer.parseInt(retData.get("bill_length")
						.toString());

			// The padding loop runs bill_length minus the text length times, so text that is
			// already long enough is left as it is.
			if (!bgn.equals("0")) {
				String x_bgn = bgn;
				for (int i = 0; i < bill_length - bgn.length(); i++) {
					x_bgn = "0" + x_bgn;
				}
				fTable.getCurrentRow().put("bgn_bill_no", x_bgn);
			}

			if (!end.equals("0")) {
				String x_end = end;
				for (int i = 0; i < bill_length - end.length(); i++) {
					x_end = "0" + x_end;
				}
				fTable.getCurrentRow().put("end_bill_no", x_end);
			}

			// If a number is missing or the end is below begin - 1, the end is derived from the
			// quantity instead. An end of exactly begin - 1 stores a quantity of "0".
			if (bgn.equals("0") || end.equals("0")
					|| count.longValue() < 0) {
				store_numEvent();
				return;
			}

			fTable.getCurrentRow().put("store_num", count.toString());

        } catch (Exception err) {
        }
	}

	@SuppressWarnings("unchecked")
    public int checkArea() {
		try {
			List list = fTable.getData();
			if (list != null && list.size() > 0) {

				for (int i = 0; i < list.size(); i++) {
					XMLData datai = (XMLData) list.get(i);
					areaRow = i;
					for (int j = 0; j < list.size(); j++) {
						if (i == j) {
							continue;
						}

						XMLData dataj = (XMLData) list.get(j);

						String untax_billtype_id_i = datai.get(
								"untax_billtype_id").toString();
						String untax_billtype_id_j = dataj.get(
								"untax_billtype_id").toString();
						BigInteger bgn_bill_no_i = new BigInteger(datai.get(
								"bgn_bill_no").toString());
						BigInteger bgn_bill_no_j = new BigInteger(dataj.get(
								"bgn_bill_no").toString());
						BigInteger end_bill_no_i = new BigInteger(datai.get(
								"end_bill_no").toString());
						BigInteger end_bill_no_j = new BigInteger(dataj.get(
								"end_bill_no").toString());

						// Every ordered pair is tested, so a range that fully contains another is
						// caught from the other side. For i = 101-150 and j = 140-200, 140 lies in
						// 101..150, so j is returned.
						if (untax_billtype_id_i.equals(untax_billtype_id_j)) {
							if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)
									&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
											.compareTo(end_bill_no_i) == 0)) {
								return j;
							} else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
									.compareTo(bgn_bill_no_i) == 0)
									&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
											.compareTo(end_bill_no_i) == 0)) {
								return j;
							}
						}
					}
				}
			}
			return -1;
        } catch (Exception err) {

            err.printStackTrace();

            return -1;
        }
	}

	/**
	 * Returns the index of the first list entry whose inclusive range contains the given begin or
	 * end number, or -1. Unlike checkArea, it ignores the bill type.
	 */
	public int checkCongFu(String bgn, String end, List list) {
		for (int i = 0; i < list.size(); i++) {
			XMLData dataj = (XMLData) list.get(i);

			BigInteger bgn_bill_no_j = new BigInteger(bgn);
			BigInteger bgn_bill_no_i = new BigInteger(dataj.get("bgn_bill_no")
					.toString());
			BigInteger end_bill_no_j = new BigInteger(end);
			BigInteger end_bill_no_i = new BigInteger(dataj.get("end_bill_no")
					.toString());

			if ((bgn_bill_no_j.compareTo(bgn_bill_no_i) == 1 || bgn_bill_no_j
					.compareTo(bgn_bill_no_i) == 0)
					&& (bgn_bill_no_j.compareTo(end_bill_no_i) == -1 || bgn_bill_no_j
							.compareTo(end_bill_no_i) == 0)) {
				return i;
			} else if ((end_bill_no_j.compareTo(bgn_bill_no_i) == 1 || end_bill_no_j
					.compareTo(bgn_bill_no_i) == 0)
					&& (end_bill_no_j.compareTo(end_bill_no_i) == -1 || end_bill_no_j
							.compareTo(end_bill_no_i) == 0)) {
				return i;
			}
		}
		return -1;
	}

}

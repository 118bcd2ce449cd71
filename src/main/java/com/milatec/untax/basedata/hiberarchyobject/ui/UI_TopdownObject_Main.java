/*
 * Module panel that shows topdown objects as a tree and the selected object's allotment details in
 * five text fields. initize builds the layout from XML, loads the tree through
 * TopdownObject_Operation and registers a mouse adapter. Left clicks on the tree look up the
 * record for the selected chr_id and fill the card. doAdd and doModify open
 * UI_TopdownObject_Modify with this panel and then reload the tree, doDelete removes the selected
 * record after confirmation, and refresh reloads both the tree and the card.
 */
package com.milatec.untax.basedata.hiberarchyobject.ui;

import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.basedata.hiberarchyobject.operation.TopdownObject_Operation;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

public class UI_TopdownObject_Main extends FModulePanel {

	private static final long serialVersionUID = 1L;
	private FPanel hieratchyPanel = null;
	public FTree hieratchyTree = null;
	public FCard rightCard = null;
	public FTextField objectcode = null;
	public FTextField objectname = null;
	public FTextField receiver = null;
	public FTextField receiveraccount = null;
    public FTextField receiverbank = null;
	/**
	 * Its service bean is fetched when the panel is constructed, before initize runs.
	 */
	private TopdownObject_Operation isop = new TopdownObject_Operation();

	@Override
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/basedata/hiberarchyobject/xml/UI_TopdownObject_Main.xml");
			hieratchyPanel = (FPanel) factory
					.createControlById("panel_itopdownobject");
			this.add(hieratchyPanel);
			this.createToolBar();
			hieratchyTree = (FTree) hieratchyPanel
					.getSubControl("hieratchytree");
			List topDownList = isop.findAllTopdownObject();
			// Nodes are keyed by chr_code and labelled by chr_name under a fixed root caption;
			// initTree repeats this same load.
			hieratchyTree.setDataBySpecCode(topDownList, "chr_code", "chr_name",
					"上下级分成对象");
			hieratchyTree.addMouseListener(new RefMouseAdapter(this));
			rightCard = (FCard) hieratchyPanel
					.getSubControl("card_displayed");
			objectcode = (FTextField) hieratchyPanel.getSubControl("objectcode");
			objectname = (FTextField) hieratchyPanel.getSubControl("objectname");
			receiver = (FTextField) hieratchyPanel.getSubControl("receiver");
			receiveraccount = (FTextField) hieratchyPanel.getSubControl("receiveracc");
			receiverbank = (FTextField) hieratchyPanel.getSubControl("receiverbank");
			
		} catch (Exception e1) {
			e1.printStackTrace();
			LogClient.error(e1.getMessage());
		}
		// Runs even after a failure above, in which case the tree and the text fields may still be
		// null.
		setSize(Toolkit.getDefaultToolkit().getScreenSize());
		setVisible(true);

	}

	public void mouseClicked(MouseEvent e) throws Exception {
		String id = "";
		// Only a left click reads the id; any other button leaves it empty, so nothing happens.
		if (e.getButton() == e.BUTTON1) {
			try {
				Method m = e.getSource().getClass()
						.getMethod("getId", new Class[0]);
				id = (String) m
						.invoke(e.getSource(), new Class[0]);
			} catch (Exception e1) {
				LogClient.error(e1.getMessage());
				return;
			}
		}
		if (id.equalsIgnoreCase("hieratchytree")) {
			// 分成对象树
			XMLData datatemp = hieratchyTree.getSelectedData();
			String chridtmp = (datatemp == null) ? null : (String) datatemp.get("chr_id");
			if (null != chridtmp) {
				List allotList = isop.findTopdownAllotByChrId(chridtmp);
				// Only the first matching record is shown; a null or empty result clears all five
				// fields.
				XMLData data = (allotList == null || allotList.isEmpty()) ? null
						: (XMLData) allotList.get(0);
				setData4DispCard(data);
			}
		}

	}
	/**
	 * 重新初始化上下级分成对象树
	 * 
	 * @throws Exception
	 */

	public void initTree() throws Exception {
		hieratchyTree.removeData();
		List topDownList = isop.findAllTopdownObject();
		hieratchyTree.setDataBySpecCode(topDownList, "chr_code", "chr_name",
				"上下级分成对象");
	}

	/**
	 * 设置右侧卡片的显示值
	 * 
	 * @param seletedStatusData
	 */
	public void setData4DispCard(XMLData seletedStatusData) {
		// Null clears every field to an empty string, so a missing record never leaves old values
		// on screen.
		if (null != seletedStatusData) {
			objectcode.setValue(seletedStatusData.get("chr_code"));
			objectname.setValue(seletedStatusData.get("chr_name"));
			receiver.setValue((String)seletedStatusData.get("receiver"));
			receiveraccount.setValue(seletedStatusData.get("receiveraccount"));
			receiverbank.setValue(seletedStatusData.get("receiverbank"));
		} else {
			objectcode.setValue("");
			objectname.setValue("");
			receiver.setValue("");
			receiveraccount.setValue("");
			receiverbank.setValue("");
		}
	}
	public void refresh() {
		try {
			initTree();

			XMLData datatemp = null;
			// The card is reloaded only if the tree still reports a selection after initTree. The
			// lookup result is not checked, so a null or empty list throws, the catch prints it,
			// and the card stays as it was.
			if (hieratchyTree.getSelectionCount() != 0) {
				datatemp = hieratchyTree.getSelectedData();
				String chridtmp = (String) datatemp.get("chr_id");
				if (null != chridtmp) {
					XMLData data = (XMLData) isop
							.findTopdownAllotByChrId(chridtmp).get(
									0);
					setData4DispCard(data);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void doAdd() {
		UI_TopdownObject_Modify addstatus = new UI_TopdownObject_Modify(
				Global.mainFrame, this, "add");
		try {
			// refresh runs once the dialog constructor returns.
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doDelete() {
		try {
			// Exactly one selected node is required. A confirmation result other than 1 cancels,
			// and any exception from the delete shows a failure message.
			if (hieratchyTree.getSelectionCount() == 1) {
				XMLData xmlTmp = hieratchyTree.getSelectedData();
				MessageBox msg = new MessageBox("您确定要删除该数据吗！", 2, 3);
				msg.show();
				if (msg.result != 1)
					return;
				isop.deleteTopdownAllot(xmlTmp);
				new MessageBox("恭喜您,您选择的领购证信息删除成功！", 3,
						1).show();
				refresh();
			} else {
				new MessageBox("对不起,请选择一条领购证进行删除！", 2,
						1).show();
			}

		} catch (Exception err) {
			System.out.println("领购证删除:" + err.toString());
			new MessageBox("领购证删除失败!", 3, 1).show();
		}
	}

	public void doModify() throws Exception {
		if (hieratchyTree.getSelectionCount() > 0 && hieratchyTree.getSelectedData() != null) {
			UI_TopdownObject_Modify modify = new UI_TopdownObject_Modify(
					Global.mainFrame, this, "modify");
			// Only the tree is reloaded here; unlike refresh, this leaves the card with its
			// current values.
			initTree();
		} else {
			MessageBox msg = new MessageBox("请选择您要修改的数据！", 2, 1);
			msg.setVisible(true);
		}

	}

}

package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.FTree;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Stand-in for the platform's tree choice dialog: a modal dialog showing the records of a tree
 * reference model as a tree (with check boxes to choose several), a find field, OK and Cancel.
 */
public class TreeAssistDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final FTree tree = new FTree();

	private final JTextField findText = new JTextField();

	private final boolean isCheck;

	private boolean onlyLeaf;

	private XMLData selectedData;

	private List selectedDatas;

	public TreeAssistDialog(Window owner, String title, DefaultTreeAssistRefModel model, String value,
			boolean isCheck, boolean onlyLeaf) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		this.isCheck = isCheck;
		this.onlyLeaf = onlyLeaf;
		tree.setIsCheck(isCheck);
		tree.setDataBySpecCode(model.getData(), "chr_code", "chr_name", title == null ? "" : title);
		String[] ids = value == null ? new String[0] : value.split(",");
		for (int i = 0; i < ids.length; i++)
			if (ids[i].trim().length() > 0)
				tree.markSelectionBySpecFieldValue("chr_id", ids[i].trim());
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && !TreeAssistDialog.this.isCheck)
					ok();
			}
		});
		findText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findNext();
			}
		});
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(findText, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(360, 420);
		setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - 360) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - 420) / 2);
	}

	public void setOnlyLeafCanBeSelected(boolean onlyLeaf) {
		this.onlyLeaf = onlyLeaf;
	}

	/** The chosen record (null when the dialog was cancelled or nothing was chosen). */
	public XMLData getSelectedData() {
		return selectedData;
	}

	/** The chosen records (null when the dialog was cancelled). */
	public List getAllSelectedDatas() {
		return selectedDatas;
	}

	private void ok() {
		if (isCheck) {
			selectedDatas = onlyLeaf ? tree.getAllLeafSelectedDatas() : tree.getAllSelectedDatas();
			dispose();
			return;
		}
		Object last = tree.getLastSelectedPathComponent();
		if (!(last instanceof DefaultMutableTreeNode) || ((DefaultMutableTreeNode) last).isRoot())
			return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) last;
		if (onlyLeaf && !node.isLeaf()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		selectedData = (XMLData) ((PfTreeNode) node.getUserObject()).getCustomerObject();
		selectedDatas = new ArrayList();
		selectedDatas.add(selectedData);
		dispose();
	}

	/** Selects the next node (after the selected one) whose text holds the find text. */
	private void findNext() {
		String text = findText.getText().trim();
		if (text.length() == 0)
			return;
		Object current = tree.getLastSelectedPathComponent();
		boolean passed = current == null;
		DefaultMutableTreeNode first = null;
		Enumeration en = tree.getRoot().preorderEnumeration();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			boolean hit = !node.isRoot() && node.getUserObject().toString().indexOf(text) >= 0;
			if (hit && first == null)
				first = node;
			if (hit && passed) {
				select(node);
				return;
			}
			if (node == current)
				passed = true;
		}
		if (first != null)
			select(first);
	}

	private void select(DefaultMutableTreeNode node) {
		TreePath path = new TreePath(node.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}
}

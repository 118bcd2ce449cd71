package com.milatec.pf.control;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Stand-in for the platform's page roller: first, previous, next, last and jump-to-page buttons
 * that ask the Rollable for a page (jump(pageIndex, pageRows), pages counted from 1) and show
 * the page and the total rows it answers. Pages hold 20 rows unless setPageRows (layout attribute
 * pagerows) says otherwise.
 */
public class FPageRoller extends FPanel {

	private int pageRows = 20;

	private int totalRows;

	private int currentPage = 1;

	private List rollables = new ArrayList();

	private JLabel info = new JLabel();

	private JTextField pageField = new JTextField(3);

	public FPageRoller() {
		setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 2));
		add(info);
		addButton("首页", 0);
		addButton("上页", 1);
		addButton("下页", 2);
		addButton("末页", 3);
		add(pageField);
		addButton("跳转", 4);
		showPage(1);
	}

	private void addButton(String title, final int action) {
		JButton button = new JButton(title);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (action == 0) {
					onFirst();
				} else if (action == 1) {
					onJump(currentPage - 1);
				} else if (action == 2) {
					onJump(currentPage + 1);
				} else if (action == 3) {
					onLast();
				} else {
					try {
						onJump(Integer.parseInt(pageField.getText().trim()));
					} catch (NumberFormatException ex) {
						pageField.setText(String.valueOf(currentPage));
					}
				}
			}
		});
		add(button);
	}

	/** Wires the Rollable and asks it at once for the current page, as the screens expect. */
	public void setRollable(Rollable rollable) {
		rollables.clear();
		rollables.add(rollable);
		onJump(currentPage);
	}

	public void addRollable(Rollable rollable) {
		rollables.add(rollable);
	}

	public int getPageRows() {
		return pageRows;
	}

	public void setPageRows(int pageRows) {
		this.pageRows = Math.max(1, pageRows);
		showPage(currentPage);
	}

	private int getPageCount() {
		return Math.max(1, (totalRows + pageRows - 1) / pageRows);
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
		showPage(currentPage);
	}

	public int getCurrentPageIndex() {
		return currentPage;
	}

	public void onFirst() {
		onJump(1);
	}

	public void onLast() {
		onJump(getPageCount());
	}

	/** Asks every Rollable for the page (kept within the pages there are) and shows the total it answers. */
	public void onJump(int pageIndex) {
		int page = Math.max(1, Math.min(pageIndex, getPageCount()));
		for (int i = 0; i < rollables.size(); i++) {
			int total = ((Rollable) rollables.get(i)).jump(page, pageRows);
			if (total >= 0) {
				totalRows = total;
			}
		}
		showPage(page);
	}

	private void showPage(int page) {
		currentPage = page;
		pageField.setText(String.valueOf(page));
		info.setText("第 " + page + "/" + getPageCount() + " 页  共 " + totalRows + " 条");
	}
}

/*
 * Shows the table's current row as a modal, read-only form and lets the user step through the
 * rows. Each constructor reads the table, sets the button states, builds the frame, fills the
 * detail panel for the current row, syncs the checkbox, then sizes and shows the dialog. Buttons
 * and keys move the table's selection and rebuild the detail panel through foundExplain, which
 * places the table columns in two form columns via setFirstLoop and setSecondLoop. The fields col,
 * row, num and k are shared state between these methods.
 */
package com.milatec.untax.common.ui;

import com.milatec.pf.control.FDecimalField;
import com.milatec.pf.control.FDialog;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ListMessageDialog extends FDialog
{
	private float num = 0.0f;
	/**
	 * Next index used by setFirstLoop. It is reset to 1 only at the start of setSecondLoop, so a
	 * first loop must follow a second loop or the initial value 1.
	 */
	private int k=1;
	private float col = 0.0f;
	/**
	 * Row count captured once in init; the navigation bounds in nextB and the End key use this
	 * value and do not re-read the table.
	 */
	private float row = 0.0f;
	private XMLData data = null;
	private JPanel detailPanel;
    private float height = 0.0f;
	final JCheckBox checkbox = new JCheckBox();
	final JButton front = new JButton();
	final JButton next = new JButton();
	public ListMessageDialog(JFrame parent, final FListPanel table)
	{
        super(parent);
		XMLData xmldata = table.getCurrentRow();
		// With no current row nothing is built or shown, and the constructor returns an empty
		// dialog.
		if (xmldata == null)
			return;
        initbutton(table);
		init(table);
		foundExplain(table);
		check(table);
		getFocusListeners();
		// Kept last: it makes the modal dialog visible, which blocks here until the dialog is
		// disposed, so every setup step must run before it.
		uniqueOperation(table);
    }

    public ListMessageDialog(JDialog parent, final FListPanel table)
	{
        super(parent);
		XMLData xmldata = table.getCurrentRow();
		if (xmldata == null)
			return;
        initbutton(table);
		init(table);
		foundExplain(table);
		check(table);
		getFocusListeners();
		uniqueOperation(table);
    }

    private void init(final FListPanel table)
	{
		getContentPane().setLayout(new BorderLayout());
		JPanel paneltop = new JPanel();
		paneltop.setLayout(new FlowLayout());
		paneltop.setPreferredSize(new Dimension(0, 30));
		getContentPane().add(paneltop,BorderLayout.NORTH);
		JLabel labeltop = new JLabel();
		labeltop.setFont(new java.awt.Font("宋体", Font.PLAIN, 14));
		labeltop.setText("列  表  详  细  信  息");
		paneltop.add(labeltop);
		JPanel panelbottom = new JPanel();
		panelbottom.setPreferredSize(new Dimension(0, 32));
		getContentPane().add(panelbottom,BorderLayout.SOUTH);
		col = table.getColumnCount();
		row = table.getRowCount();
		JButton over = new JButton();
		checkbox.setText("选定√");
		front.setText("上一个\t");
		next.setText("下一个");
		over.setText("关\u3000闭");
		Font f = new Font("宋体",Font.PLAIN,12);
		front.setFont(f);
		next.setFont(f);
		over.setFont(f);
		checkbox.setFont(f);
		front.setLocation(0,15);
		over.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
                dispose();
			}
		});
        FlowLayout buttonlayout = new FlowLayout();
        panelbottom.setLayout(buttonlayout);
        buttonlayout.setAlignment(FlowLayout.RIGHT);
		panelbottom.add(checkbox);
		panelbottom.add(front);
		panelbottom.add(next);
		JPanel blankleft = new JPanel();
		blankleft.setPreferredSize(new Dimension(165, 0));
		JPanel blankright = new JPanel();
		blankright.setPreferredSize(new Dimension(65, 0));
		panelbottom.add(blankleft);
		panelbottom.add(over);
		panelbottom.add(blankright);
		checkbox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
                checkB(table);
			}
		});
		front.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
                frontB(table);
			}
		});
        next.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
                nextB(table);
			}
		});
        // Non-focusable controls leave keyboard focus on the dialog, so its key listener receives
        // the navigation, Space, Enter and Escape keys.
        front.setFocusable(false);
        checkbox.setFocusable(false);
        next.setFocusable(false);
	    this.setFocusable(true);
        this.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_SPACE)
				{
				    // Space flips the checkbox itself and then writes the new state back to the
				    // table row through checkB.
				    if (checkbox.isSelected())
                        checkbox.setSelected(false);
					else
						checkbox.setSelected(true);
					checkB(table);
				}
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE)
					dispose();
				if (e.getKeyCode() == KeyEvent.VK_PAGE_UP || e.getKeyCode() ==KeyEvent.VK_UP || e.getKeyCode() ==KeyEvent.VK_LEFT)
                    frontB(table);
				if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() ==KeyEvent.VK_DOWN || e.getKeyCode() ==KeyEvent.VK_RIGHT)
                    nextB(table);
				if (e.getKeyCode() == KeyEvent.VK_HOME)
				{
					next.setEnabled(true);
					front.setEnabled(false);
					table.setRowSelectionInterval(0,0);
					foundExplain(table);
					check(table);
				}
				if (e.getKeyCode() == KeyEvent.VK_END)
				{
					front.setEnabled(true);
					next.setEnabled(false);
					// The last row is row - 1; for example, with 10 rows the End key selects index
					// 9.
					int i = (int)row;
					table.setRowSelectionInterval(i - 1, i - 1);
					foundExplain(table);
					check(table);
				}
			}
		});
    }

    /**
     * Copies the checkbox state onto the table's checkbox at the currently selected row.
     */
    public void checkB(FListPanel table)
	{
		int index = table.getCurrentRowIndex();
		if (checkbox.isSelected())
			table.setCheckBoxSelectedAtRow(index,true);
		else
			table.setCheckBoxSelectedAtRow(index,false);
	}

	public void frontB(FListPanel table)
	{
        next.setEnabled(true);
		int index = table.getCurrentRowIndex();
        // Disables "previous" once the move lands on row 0. From index 1 it disables and moves to
        // 0; at index 0 nothing moves.
        if (index <= 1)
			front.setEnabled(false);
		if (index >= 1)
		{
			table.setRowSelectionInterval(index - 1, index - 1);
			foundExplain(table);
		}
		check(table);
	}

    public void nextB(FListPanel table)
	{
		front.setEnabled(true);
		int index = table.getCurrentRowIndex();
		// With 10 rows, index 8 disables "next" and moves to 9; at index 9 the button is only
		// disabled. The comparison is with the float row count.
		if (index >= row - 2)
			next.setEnabled(false);
		if (index <= row - 2)
		{
			table.setRowSelectionInterval(index + 1, index + 1);
			foundExplain(table);
		}
		check(table);
	}

	public void initbutton(FListPanel table)
	{
		int index = table.getCurrentRowIndex();
		// This local count shadows the field because init has not yet set the field when the
		// constructors call this method.
		float row = table.getRowCount();
		// A single-row table has nothing to step to, so both navigation buttons are hidden.
		if (index == 0 && index == row -1)
		{
			front.setVisible(false);
			next.setVisible(false);
		}
		if (index == 0)
			front.setEnabled(false);
		if (index == row -1)
			next.setEnabled(false);
	}

	public void check(FListPanel table)
	{
		if (table.getIsCheck())
		{
			XMLData d = table.getCurrentRow();
			// A missing "isCheck" value shows the checkbox as unselected.
			Boolean temp = (Boolean)d.get("isCheck");
			if (temp == null)
			    checkbox.setSelected(false);
			else
		    if (temp.booleanValue())
				checkbox.setSelected(true);
			else
				checkbox.setSelected(false);
		}
		else
		    checkbox.setVisible(false);
	}

	public void foundExplain(final FListPanel table)
	{
		// Drops the previous row's panel so that the rebuilt one replaces it in the content pane.
		if (detailPanel != null)
			getContentPane().remove(detailPanel);
	    detailPanel = new JPanel();
		detailPanel.setPreferredSize(new Dimension(0, getHeight(table)));
		// Grid of two 175dlu field columns separated by a 22dlu gap column; fields go in form
		// columns 1 and 3.
		FormLayout layout = new FormLayout("175dlu", "default");
        layout.appendColumn(new ColumnSpec("left:22dlu"));
        layout.appendColumn(new ColumnSpec("175dlu"));
		// Number of field rows per form column, computed the same way as in getHeight; Math.round
		// rounds the .5 case upward.
		if (col % 2.0f == 1.0f)
		{
			if (table.getIsCheck())
				num = (col - 1)/2.0f;
			else
				num = Math.round(col/2.0f);
		}
		else
		{
			if (table.getIsCheck())
				num = Math.round((col - 1)/2.0f);
			else
				num = col/2.0f;
		}
		// Adds a gap row and a field row num - 1 times, giving 2·num - 1 form rows, so the fields
		// sit on the odd rows 1, 3, 5 and so on.
		for (int i = 1; i < num; i ++)
		{
			layout.appendRow(FormFactory.RELATED_GAP_ROWSPEC);
			layout.appendRow(FormFactory.DEFAULT_ROWSPEC);
		}
		detailPanel.setLayout(layout);
		detailPanel.setBorder(new TitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		getContentPane().add(detailPanel,BorderLayout.CENTER);
		data = table.getCurrentRow();
		if (data == null)
			return;
		// The offsets keep both loops inside the columns to show. For example, with 6 columns and
		// no checkbox, the first loop shows columns 0, 2 and 4 and the second (bound 8) shows 1, 3
		// and 5. With the checkbox, column 0 is skipped.
		if (col % 2.0f == 1.0f)
		{
			if (table.getIsCheck())
			{
		        setFirstLoop(table, 0);
			    setSecondLoop(table, 0);
			}
			else
			{
				setFirstLoop(table, 2);
			    setSecondLoop(table, 0);
			}
		}
		else
		{
			if (table.getIsCheck())
			{
				setFirstLoop(table, 0);
			    setSecondLoop(table, 0);
			}
			else
			{
				setFirstLoop(table, 0);
			    setSecondLoop(table, 2);
			}
		}
        detailPanel.updateUI();
	}

	public void setFirstLoop(FListPanel table, int i)
	{
		// k steps by 2 through the odd values. The table column is k when the table has a checkbox
		// (skipping column 0), otherwise k - 1. Each field goes into form column 1 at row k.
		while (k < col + i)
		{
			FBaseTableColumn tableColumn = null;
			if (table.getIsCheck())
				tableColumn = table.getColumnModel().getColumn(k);
			else
			    tableColumn = table.getColumnModel().getColumn(k - 1);
		    String strTitle = tableColumn.getTitle();
			strTitle = strTitle.replaceAll(" ", "");
			// Titles ending in 金额 (spaces ignored) get a left-aligned decimal field; every other
			// column gets a plain text field.
			if (strTitle.endsWith("金额"))
			{
				FDecimalField textefield = new FDecimalField();
			    textefield.setAlignment("left");
			    textefield.setEditable(false);
			    textefield.setProportion(0.32f);
			    textefield.setTitle(tableColumn.getTitle() + "：");
			    textefield.setValue(data.get(tableColumn.getId()));
			    textefield.setPreferredSize(new Dimension(0, 22));
			    detailPanel.add(textefield, new CellConstraints(1, k));
			}
			else
			{
				FTextField textefield = new FTextField();
			    textefield.setEditable(false);
			    textefield.setProportion(0.32f);
			    textefield.setTitle(tableColumn.getTitle() + "：");
			    textefield.setValue(data.get(tableColumn.getId()));
			    textefield.setPreferredSize(new Dimension(0, 22));
				detailPanel.add(textefield, new CellConstraints(1, k));
			}
			k = k + 2;
		}
	}

	public void setSecondLoop(FListPanel table, int i)
	{
		k = 1;
		// j runs 2, 4, 6 and so on. Each field goes into form column 3 at row j - 1, beside the
		// field placed at the same row by setFirstLoop.
		for (int j = k + 1; j < col + i; j = j + 2)
		{
			FBaseTableColumn tableColumn = null;
			if (table.getIsCheck())
				tableColumn = table.getColumnModel().getColumn(j);
			else
			    tableColumn = table.getColumnModel().getColumn(j - 1);
		    String strTitle = tableColumn.getTitle();
			strTitle = strTitle.replaceAll(" ", "");
			if (strTitle.endsWith("金额"))
			{
				FDecimalField textefield = new FDecimalField();
			    textefield.setAlignment("left");
			    textefield.setEditable(false);
			    textefield.setProportion(0.32f);
			    textefield.setTitle(tableColumn.getTitle() + "：");
			    textefield.setValue(data.get(tableColumn.getId()));
			    textefield.setPreferredSize(new Dimension(0, 22));
			    detailPanel.add(textefield, new CellConstraints(3, j - 1));
			}
			else
			{
				FTextField textefield = new FTextField();
				textefield.setEditable(false);
			    textefield.setProportion(0.32f);
			    textefield.setTitle(tableColumn.getTitle() + "：");
			    textefield.setValue(data.get(tableColumn.getId()));
			    textefield.setPreferredSize(new Dimension(0, 22));
				detailPanel.add(textefield, new CellConstraints(3, j - 1));
			}
		}
	}

    /**
     * Also sets col and num. For example, 7 columns without a checkbox gives num = round(3.5) = 4
     * and height (352 - 22)/3 = 110. With a checkbox, num = 3 and the result is (264 - 22)/3,
     * truncated to 80.
     */
    public int getHeight(FListPanel table)
	{
		col = table.getColumnCount();
		if (col % 2.0f == 1.0f)
		{
			if (table.getIsCheck())
			{
				num = (col - 1)/2.0f;
				height = (88.0f * num - 22.0f)/3.0f;
				return (int)height;
			}
			else
			{
				num = Math.round(col/2.0f);
				height = (88.0f * num - 22.0f)/3.0f;
				return (int)height;
			}
		}
		else
		{
			if (table.getIsCheck())
			{
				num = Math.round((col - 1)/2.0f);
				height = (88.0f * num - 22.0f)/3.0f;
				return (int)height;
			}
			else
			{
				num = col/2.0f;
				height = (88.0f * num - 22.0f)/3.0f;
				return (int)height;
			}
		}
	}

	private void uniqueOperation(FListPanel table)
	{
        // The dialog is 600 wide and 150 taller than the detail panel, to leave room for the title
        // and button bars.
        setSize(600, getHeight(table) + 150);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        setTitle("列表详细信息");
		Dimension frameSize = this.getToolkit().getScreenSize();
		// Centers the dialog on the screen using its size set just above.
		setLocation((frameSize.width - this.getWidth()) / 2, (frameSize.height - this.getHeight()) / 2);
		this.setModal(true);
		this.setVisible(true);
	}

}

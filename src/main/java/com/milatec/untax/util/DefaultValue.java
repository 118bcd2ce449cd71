/*
 * Keeps per-user default field values for an input frame in a two-line tab-separated text file
 * under a fixed base folder and edits them in a modal dialog. init builds the dialog from an XML
 * layout, places the caller's input panel in it and fills the panel from the file. click handles
 * the dialog's buttons: OK writes the panel's values back to the file, Cancel restores the saved
 * values, and Clear empties the panel. row_data holds the last loaded or saved defaults and is
 * what the panel is reset to on cancel or close.
 */
package com.milatec.untax.util;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FScrollPane;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * 默认值
 * 
 */
public class DefaultValue {

	private FInputPanel card;

	private File file;

	/**
	 * Base folder created on construction and in init before any file work.
	 */
	private String milatec = "C:\\";

	/**
	 * The per-user folder under milatec holds one defaults file per input frame.
	 */
	private String url = milatec + System.getProperty("file.separator")
			+ Global.user_code;

	/**
	 * Names the defaults file; init sets it to the frame's name.
	 */
	private String fileName = "";

	private String[] title;

	private JDialog dg;

	/**
	 * Drives the close handling in the dialog subclass built in init.
	 */
	private int defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE;

	/**
	 * Last loaded or saved defaults; public so callers can read them without opening the dialog.
	 */
	public XMLData row_data = null;

	
	public DefaultValue(JDialog frame) {
		try {
			File dir = new File(milatec);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// This runs before init assigns fileName, so the file read here is named after the
			// initial fileName value; init reads the frame's own file again once it is set.
			SetDefaultValueByFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before showFrame and before the OK button is used, since it creates dg and sets the
	 * file that saveValue writes.
	 */
	public void init(InputFrame frame, FInputPanel card1) {
		File dir = new File(milatec);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		card = card1;
		dg = new JDialog(frame, "默认值设置", true) {
			private static final long serialVersionUID = -979338447164902938L;

			// 处理窗口事件
			protected void processWindowEvent(WindowEvent e) {
				super.processWindowEvent(e);
				if (e.getID() == WindowEvent.WINDOW_CLOSING) {
					// With the default DISPOSE_ON_CLOSE, closing the window resets the panel to
					// the saved defaults, discarding unsaved edits, and disposes the dialog.
					switch (DefaultValue.this.defaultCloseOperation) {
					case DISPOSE_ON_CLOSE:
						card.setData(row_data);
						setVisible(false);
						dispose();
						break;
					case HIDE_ON_CLOSE:
						setVisible(false);
						break;
					case DO_NOTHING_ON_CLOSE:
						close();
						break;
					case EXIT_ON_CLOSE:
						System.exit(0);
						break;
					}
				}
			}
		};

		// Changing fileName here makes the next read target this frame's own file.
		fileName = frame.name;
		try {
			SetDefaultValueByFile();
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/frame/xml/batchinputframe.xml");
			dg.getContentPane().add((FPanel) factory.createControlById("panel"));
			// Each button found in the layout gets an adapter over this object, so button presses
			// reach this instance.
			List list = UITools.getControlByType(dg, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			List list_panel = UITools.getControlById(dg, "panel_card");
			FScrollPane panel = (FScrollPane) list_panel.get(0);
			panel.addControl(card);
			card.setLeftInset(6);
			card.setRightInset(6);
			card.setTopInset(4);
			List list_card = card.getSubControls();
			// Compares the simple class name and turns off checking on every FTreeAssistInput in
			// the panel.
			for(int i=0;i<list_card.size();i++)
			{
				String str = (list_card.get(i)).getClass().toString();
				String type = str.substring(str.lastIndexOf(".") + 1);
				if(type.equalsIgnoreCase("FTreeAssistInput"))
				{
					((FTreeAssistInput)list_card.get(i)).setIsCheck(false);
				}
			}
			card.setData(row_data);

		} catch (Exception e) {
			new MessageBox(e.getMessage(), 2, 1)
					.show();
			return;
		}
		// Also hides the dialog on closing, in addition to the handling inside processWindowEvent.
		dg.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		Dimension d = new Dimension(350, 300);
		dg.setSize(d);
		// Centres the 350×300 dialog on screen, e.g. on 1920×1080 at (785, 390).
		dg.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width)
						/ 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height)
						/ 2);
		dg.setVisible(false);
	}

	public void showFrame() {
		dg.setVisible(true);
	}

	public void close() {
		dg.setVisible(false);
	}

	/**
	 * Writes the panel's values as two tab-separated lines, keys then values, in keySet order;
	 * null values become empty strings, and the dialog closes after a successful write.
	 */
	private void saveValue() throws Exception {
		row_data = card.getData();
		Iterator it = row_data.keySet().iterator();
		title = new String[row_data.size()];
		int n = 0;
		while (it.hasNext()) {
			title[n++] = it.next().toString();
		}
		String[] value = new String[title.length];
		for (int i = 0; i < value.length; i++) {
			if (row_data.get(title[i]) == null)
				value[i] = "";
			else
				value[i] = row_data.get(title[i]).toString();
		}
		FileWriter resultFile = null;
		PrintWriter myFile = null;
		try {
			// FileWriter truncates the file, so each save replaces all earlier defaults.
			resultFile = new FileWriter(file);
			myFile = new PrintWriter(resultFile);

			for (int i = 0; i < title.length; i++) {
				if (i < title.length - 1) {
					myFile.print(title[i] + "\t");
				} else {
					myFile.print(title[i]);
				}
			}
			myFile.println("");
			for (int i = 0; i < value.length; i++) {
				if (i < value.length - 1) {
					myFile.print(value[i] + "\t");
				} else {
					myFile.print(value[i]);
				}
			}
			myFile.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("保存默认值失败！");
		} finally {
			if (myFile != null) {
				try {
					myFile.close();
				} catch (Exception e) {

				}
			}
			if (resultFile != null) {
				try {
					resultFile.close();
				} catch (Exception e) {

				}
			}
		}
		close();
	}

	// 取默认值
	private void SetDefaultValueByFile() throws IOException {
		// Ensures the user folder and the file exist, then rebuilds row_data from the file's first
		// line as keys and second as values; read errors are only printed.
		BufferedReader in = null;
		try {
			File dir = new File(url);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			file = new File(url + System.getProperty("file.separator")
					+ fileName + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}

			in = new BufferedReader(new FileReader(file));
			String str;

			List cell_list = new ArrayList();
			while ((str = in.readLine()) != null) {
				// split drops trailing empty fields, so a saved line "1\t" for keys a,b yields
				// only a=1 and b stays absent.
				String[] row = str.split("\t");

				cell_list.add(row);
			}
			// row_data is replaced before parsing, so an empty file leaves it as an empty XMLData
			// rather than null.
			row_data = new XMLData();
			if (cell_list.size() > 0) {
				title = (String[]) cell_list.get(0);
				String[] column = (String[]) cell_list.get(1);
				for (int j = 0; j < column.length; j++) {
					row_data.put(title[j], column[j]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Clear only empties the panel; the file and row_data are unchanged until OK is pressed.
	 */
	public void click(ActionEvent e) throws Exception {
		String id = "";
		try {
			// Reads the button id by calling getId reflectively on the event source; a source
			// without it is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_ok")) {
			saveValue();
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			card.setData(row_data);
			close();
		} else if (id.equalsIgnoreCase("btn_clear")) {
			card.setData(null);
		}
	}
}

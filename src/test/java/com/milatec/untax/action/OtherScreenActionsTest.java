package com.milatec.untax.action;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.control.FButton;
import com.milatec.pf.framework.desktop.MenuFile;
import com.milatec.pf.framework.systemmanager.FModulePanel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * FileProofAction, ItemAuditingAction and SearchAction, pressed from the buttons the menu gives them
 * on other parts' screens (file basis, income item auditing, the two searches): each button's
 * parameter reaches its action, whose marker line or message shows.
 */
public class OtherScreenActionsTest {

	/** Presses every tool bar button of the module that runs this action; what they printed. */
	static String press(String moduleId, String action) {
		MenuFile.Module m = MenuFile.findModule(moduleId);
		FModulePanel panel = new FModulePanel();
		panel.setMenuModule(m);
		panel.createToolBar();
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			for (int i = 0; i < m.buttons.size(); i++)
				if (action.equals(((MenuFile.Button) m.buttons.get(i)).action))
					((FButton) panel.getToolbarPanel().getComponent(i)).doClick();
		} finally {
			System.setOut(old);
		}
		return out.toString(StandardCharsets.UTF_8).replace("\r", "").replaceAll("\\+{11,12}", "+").trim();
	}

	@Test
	public void fileProofOnFileBasisScreen() {
		assertEquals("+add+\n+change+\n+delete+", press("103001", FileProofAction.class.getName()));
	}

	@Test
	public void itemAuditingOnIncomeItemScreen() {
		assertEquals("+auditing+\n+back+\n+unAuditing+\n+unback+\n+select+", press("103002", ItemAuditingAction.class.getName()));
	}

	@Test
	public void searchOnSearchScreens() {
		String name = SearchAction.class.getName();
		assertEquals("MessageBox:       没有连接数据库  ！\nMessageBox:       请选择要删除的数据  ！", press("103007", name));
		assertEquals("MessageBox:       没有连接数据库  ！", press("103008", name));
	}
}

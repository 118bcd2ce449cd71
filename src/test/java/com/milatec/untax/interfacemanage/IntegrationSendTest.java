package com.milatec.untax.interfacemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.control.FButton;
import com.milatec.pf.framework.desktop.MenuFile;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.stub.integration.IntegrationServer;

import java.io.File;
import java.nio.file.Files;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.Test;

/** IntegrationBusinessSend, from its button on 103009, hands the item definitions to the integration service through Axis. */
public class IntegrationSendTest {

	@Test
	public void itemsReachTheService() throws Exception {
		File dir = Files.createTempDirectory("interface-integration").toFile();
		System.setProperty("integration.dir", dir.getPath());
		SimpleAxisServer server = IntegrationServer.start(9090);
		try {
			// the button the menu gives the uniform-management screen, pressed twice
			FModulePanel panel = new FModulePanel();
			panel.setMenuModule(MenuFile.findModule("103009"));
			panel.createToolBar();
			((FButton) panel.getToolbarPanel().getComponent(0)).doClick();
			((FButton) panel.getToolbarPanel().getComponent(0)).doClick();
			assertEquals(2, dir.list().length);
			// the item definitions of the uniform settings, as records of the interface message
			String sent = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8");
			assertTrue(sent, sent.contains("<record>") && sent.contains("城市道路占用费"));
		} finally {
			server.stop();
		}
	}
}

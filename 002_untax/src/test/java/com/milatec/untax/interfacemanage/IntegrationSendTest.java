package com.milatec.untax.interfacemanage;

import static org.junit.Assert.assertEquals;

import com.milatec.stub.integration.IntegrationServer;
import com.milatec.untax.interfacemanage.integrationservice.ui.IntegrationBusinessSend;

import java.io.File;
import java.nio.file.Files;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.Test;

/** IntegrationBusinessSend hands the item definitions to the integration service through Axis. */
public class IntegrationSendTest {

	@Test
	public void itemsReachTheService() throws Exception {
		File dir = Files.createTempDirectory("p11-integration").toFile();
		System.setProperty("integration.dir", dir.getPath());
		SimpleAxisServer server = IntegrationServer.start(9090);
		try {
			new IntegrationBusinessSend().actionPerformed(null);
			new IntegrationBusinessSend().actionPerformed(null);
			assertEquals(2, dir.list().length);
		} finally {
			server.stop();
		}
	}
}

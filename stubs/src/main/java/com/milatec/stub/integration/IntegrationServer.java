package com.milatec.stub.integration;

import com.milatec.pf.util.Settings;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Stand-in for the integration service at the other end of IntegrationBusinessSend: an Axis SOAP
 * service "nontaxintegration" with the operation invoke(Map), served by Axis's own small HTTP
 * server on 127.0.0.1, port integration.port of the settings (9090, as the caller names it). Each
 * call's "xml" text is kept as a file in integration.dir (default ~/.untax/integration); the answer
 * is "ok|" and that file's name, or "error|" and the reason.
 */
public class IntegrationServer {

	private static final String WSDD = "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
			+ " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
			+ "<handler name=\"ByPath\" type=\"java:" + ByPath.class.getName() + "\"/>"
			+ "<service name=\"nontaxintegration\" provider=\"java:RPC\">"
			+ "<parameter name=\"className\" value=\"" + IntegrationServer.class.getName() + "\"/>"
			+ "<parameter name=\"allowedMethods\" value=\"invoke\"/>"
			// declared, so that Axis needs no parameter names from the class file
			+ "<operation name=\"invoke\" returnQName=\"invokeReturn\" returnType=\"xsd:string\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://xml.apache.org/xml-soap\">"
			+ "<parameter name=\"map\" type=\"soap:Map\"/></operation></service>"
			+ "<transport name=\"SimpleHTTP\"><requestFlow><handler type=\"ByPath\"/></requestFlow></transport>"
			+ "</deployment>";

	/** Names the service by the last part of the address (Axis's own server maps only /axis/services/). */
	public static class ByPath extends BasicHandler {
		public void invoke(MessageContext mc) throws AxisFault {
			String url = (String) mc.getProperty(MessageContext.TRANS_URL);
			if (mc.getService() == null && url != null)
				mc.setTargetService(url.substring(url.lastIndexOf('/') + 1));
		}
	}

	/** The SOAP operation: keeps the sent text. */
	public String invoke(Map map) throws Exception {
		Object xml = map == null ? null : map.get("xml");
		if (xml == null)
			return "error|no xml";
		File dir = new File(Settings.get("integration.dir", System.getProperty("user.home") + "/.untax/integration"));
		dir.mkdirs();
		File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".xml");
		Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
		return "ok|" + file.getName();
	}

	public static SimpleAxisServer start(int port) throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new XMLStringProvider(WSDD));
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		server.start(false); // not a daemon: main's server keeps listening
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(Settings.get("integration.port", "9090")));
	}
}

package com.milatec.stub.bank;

import com.milatec.pf.util.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bank's host at the other end of the project's socket client (Client,
 * SocketInterface). It listens on 127.0.0.1, port bank.socket.port of the settings, and keeps its
 * ledger in text files under bank.socket.dir (default: the working folder's cib/), one folder per
 * bank code, where the client reads the files the bank names in its answers.
 * A request is 4 hex digits (its byte length plus 4) and fields joined by "|"; an answer is 4 hex
 * digits (its length in characters) and fields: 0000 or 0001, the trade type, the bank code, a
 * value, and for 201001/202002 the word ok or the error text.
 * Trades: 201001 a payment (booked to ledger.txt), 208001 the day's check file of the ledger,
 * 202001 the day's list of money received without a bill (incoming.txt), 202002 such money
 * matched to a bill (confirmed.txt).
 */
public class BankSocketServer implements Runnable {

	private ServerSocket server;

	public BankSocketServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static BankSocketServer start(int port) throws IOException {
		BankSocketServer bank = new BankSocketServer(port);
		Thread t = new Thread(bank, "bank-socket-" + port);
		t.setDaemon(true);
		t.start();
		return bank;
	}

	public void stop() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				try {
					answer(s);
				} finally {
					s.close();
				}
			} catch (IOException e) {
				if (!server.isClosed())
					e.printStackTrace();
			}
		}
	}

	private void answer(Socket s) throws IOException {
		s.setSoTimeout(500);
		InputStream in = s.getInputStream();
		byte[] head = new byte[4];
		int got = 0;
		while (got < 4) {
			int n = in.read(head, got, 4 - got);
			if (n < 0)
				return;
			got += n;
		}
		int len = Integer.parseInt(new String(head, "US-ASCII").trim(), 16) - 4;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			while (body.size() < len) {
				int n = in.read(buf, 0, Math.min(buf.length, len - body.size()));
				if (n < 0)
					break;
				body.write(buf, 0, n);
			}
		} catch (SocketTimeoutException e) {
			// the sender's length was short of its text: take what came
		}
		String reply = trade(new String(body.toByteArray(), Charset.defaultCharset()));
		Writer out = new OutputStreamWriter(s.getOutputStream(), Charset.defaultCharset());
		String len4 = Integer.toHexString(reply.length()).toUpperCase();
		out.write("0000".substring(len4.length()) + len4 + reply);
		out.flush();
	}

	/** One request's fields in, the answer's fields out. */
	String trade(String request) throws IOException {
		String[] f = (request + " ").split("\\|");
		f[f.length - 1] = f[f.length - 1].trim();
		String type = f[0];
		String bank = f.length > 1 ? f[1] : "";
		if (bank.equals(""))
			return "0001|" + type + "||" + (type.equals("201001") || type.equals("202002") ? "|" : "") + "缺少银行代码|";
		File dir = new File(Settings.get("bank.socket.dir", System.getProperty("user.dir") + "/cib"), bank);
		dir.mkdirs();
		if (type.equals("201001")) {
			if (f.length < 11 || !isMoney(f[3]))
				return "0001|201001|" + bank + "||缴款金额不对|";
			// pay no, amount, payer, payer bank, payer account, receiver, receiver bank,
			// receiver account, date, pay mode, cheque no, income status
			String serial = f[2];
			append(new File(dir, "ledger.txt"), join(new String[] { serial, f[3], f[4], f[5], f[6], f[7], f[8], f[9],
					f[10].substring(0, Math.min(10, f[10].length())), f.length > 12 ? f[12] : "", f.length > 13 ? f[13] : "",
					f.length > 11 ? f[11] : "" }));
			return "0000|201001|" + bank + "|" + serial + "|ok|";
		}
		if (type.equals("208001") || type.equals("202001")) {
			String date = f.length > 4 ? f[4] : "";
			if (date.equals(""))
				return "0001|" + type + "|" + bank + "|缺少日期|";
			// ledger lines carry their date in field 8, incoming money lines in field 7
			File from = new File(dir, type.equals("208001") ? "ledger.txt" : "incoming.txt");
			int dateField = type.equals("208001") ? 8 : 7;
			String name = (type.equals("208001") ? "check_" : "nosource_") + date + ".txt";
			StringBuffer sb = new StringBuffer();
			List lines = read(from);
			for (int i = 0; i < lines.size(); i++) {
				String[] l = ((String) lines.get(i)).split("\\|");
				if (l.length > dateField && l[dateField].startsWith(date))
					sb.append(lines.get(i)).append("\n");
			}
			Files.write(new File(dir, name).toPath(), sb.toString().getBytes(Charset.defaultCharset()));
			return "0000|" + type + "|" + bank + "|" + name + "|";
		}
		if (type.equals("202002")) {
			String id = f.length > 2 ? f[2] : "";
			List lines = read(new File(dir, "incoming.txt"));
			for (int i = 0; i < lines.size(); i++) {
				if (((String) lines.get(i)).startsWith(id + "|") && !id.equals("")) {
					append(new File(dir, "confirmed.txt"), id + "|" + f[3] + "|" + f[4] + "|");
					return "0000|202002|" + bank + "|" + id + "|ok|";
				}
			}
			return "0001|202002|" + bank + "|" + id + "|没有这笔不明款项|";
		}
		return "0001|" + type + "|" + bank + "||不支持的交易类型|";
	}

	/** A file line: an empty value is written null, as the client reads the bank's files. */
	private static String join(String[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++)
			sb.append(values[i].equals("") ? "null" : values[i]).append("|");
		return sb.toString();
	}

	private static boolean isMoney(String s) {
		try {
			return new BigDecimal(s.trim()).signum() > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static List read(File file) throws IOException {
		if (!file.isFile())
			return new ArrayList();
		return new ArrayList(Files.readAllLines(file.toPath(), Charset.defaultCharset()));
	}

	private static synchronized void append(File file, String line) throws IOException {
		OutputStream out = new FileOutputStream(file, true);
		try {
			out.write((line + "\n").getBytes(Charset.defaultCharset()));
		} finally {
			out.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(Settings.get("bank.socket.port", "6000"));
		new BankSocketServer(port).run();
	}
}

package gov.mof.exchange.client;

import com.milatec.pf.util.Settings;
import com.milatec.pf.util.XMLData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the data exchange center's client. The center is replaced by two folders of this
 * machine named in settings: an uploaded file is put in exchange.upload.dir/<year>/ (each upload
 * kept: one whose name an earlier upload holds becomes name_2.xml, name_3.xml, ...), and the files
 * waiting for this client are taken from exchange.download.dir/<year>/ (state 0) and moved to its
 * done/ folder once downloaded (state 1). A file's data type is the second part of its name,
 * sender_datatype_time.xml, as the project names the files it sends. User, password and
 * application code are not checked (sign-in is not rebuilt). Answers are the client's status
 * strings: ws_OK, or ws_Error_ and a code (102 no data, 200 read, 201 missing file, 202 write).
 */
public class DataExchangeManager {

	private static final String OK = "ws_OK";

	private static Map instances = new HashMap();

	private String center;

	/** host and port of the center: the instances are kept per center */
	public DataExchangeManager(String host, int port) {
		this.center = host + ":" + port;
	}

	public static synchronized DataExchangeManager getInstance(String host, int port) {
		DataExchangeManager manager = (DataExchangeManager) instances.get(host + ":" + port);
		if (manager == null) {
			manager = new DataExchangeManager(host, port);
			instances.put(manager.center, manager);
		}
		return manager;
	}

	private static File uploadDir(int year) {
		return new File(Settings.get("exchange.upload.dir", System.getProperty("user.home")
				+ "/.untax/exchange/upload"), String.valueOf(year));
	}

	private static File downloadDir() {
		return new File(Settings.get("exchange.download.dir", System.getProperty("user.home")
				+ "/.untax/exchange/download"));
	}

	/** Sends a local file: it is copied to the upload folder of the year, beside the earlier uploads. */
	public String uploadFile(String usercode, String pwd, String localFile, String receivers,
			boolean isCrypted, int year) {
		File src = new File(localFile);
		if (!src.isFile())
			return "ws_Error_201";
		try {
			File dir = uploadDir(year);
			dir.mkdirs();
			String name = src.getName();
			int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
			for (int n = 1;; n++) {
				try {
					Files.copy(src.toPath(), new File(dir, n == 1 ? name : name.substring(0, dot) + "_" + n
							+ name.substring(dot)).toPath());
					return OK;
				} catch (FileAlreadyExistsException e) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "ws_Error_200";
		}
	}

	/**
	 * Fetches one file, named by the data_url of its list entry, into the local folder; a waiting
	 * file is then marked downloaded.
	 */
	public String downloadFile(String usercode, String pwd, String localDir, String serverUrl,
			int year, String appCode, boolean isCrypted) {
		File root = downloadDir();
		File src = new File(root, serverUrl.trim());
		try {
			if (!src.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !src.isFile())
				return "ws_Error_201";
		} catch (IOException e) {
			return "ws_Error_201";
		}
		try {
			File dir = new File(localDir);
			dir.mkdirs();
			Files.copy(src.toPath(), new File(dir, src.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
			return "ws_Error_202";
		}
		if (!"done".equals(src.getParentFile().getName())) {
			File done = new File(src.getParentFile(), "done");
			done.mkdirs();
			try {
				Files.move(src.toPath(), new File(done, src.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				e.printStackTrace();
				return "ws_Error_200";
			}
		}
		return OK;
	}

	/** Fetches every file of the state into the local folder. */
	public String downloadFiles(String usercode, String pwd, String localDir, int year,
			String appCode, int state, boolean isCrypted) {
		List files = getDownloadFileList(usercode, pwd, year, appCode, state);
		if (files.isEmpty())
			return "ws_Error_102";
		for (int i = 0; i < files.size(); i++) {
			String url = (String) ((XMLData) files.get(i)).get("data_url");
			String answer = downloadFile(usercode, pwd, localDir, url, year, appCode, isCrypted);
			if (!OK.equals(answer))
				return answer;
		}
		return OK;
	}

	public List getDownloadFileList(String usercode, String pwd, int year, String appCode, int state) {
		return getDownloadFileList(usercode, pwd, year, appCode, null, state);
	}

	/**
	 * The files of the year for this client: state 0 waiting, 1 downloaded, any other value both;
	 * only those of the data type when one is given. Each entry holds data_url (the name to
	 * download it by), file_name, data_type and state.
	 */
	public List getDownloadFileList(String usercode, String pwd, int year, String appCode,
			String dataType, int state) {
		List list = new ArrayList();
		File dir = new File(downloadDir(), String.valueOf(year));
		if (state != 1)
			addFiles(list, dir, year + "/", "0", dataType);
		if (state != 0)
			addFiles(list, new File(dir, "done"), year + "/done/", "1", dataType);
		return list;
	}

	private static void addFiles(List list, File dir, String url, String state, String dataType) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile())
				continue;
			String name = files[i].getName();
			String[] parts = name.split("_");
			String type = parts.length > 2 ? parts[1] : "";
			if (dataType != null && !dataType.equals(type))
				continue;
			XMLData entry = new XMLData();
			entry.put("data_url", url + name);
			entry.put("file_name", name);
			entry.put("data_type", type);
			entry.put("state", state);
			list.add(entry);
		}
	}

	/** Compresses (gzip) and encrypts (AES, key from setting exchange.crypt.key) src into dst. */
	public static void comAndEncFile(String src, String dst) throws Exception {
		byte[] data = Files.readAllBytes(new File(src).toPath());
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		OutputStream zip = new GZIPOutputStream(zipped);
		zip.write(data);
		zip.close();
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(zipped.toByteArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(iv);
		out.write(sealed);
		Files.write(new File(dst).toPath(), out.toByteArray());
	}

	/** Decrypts and decompresses a file made by comAndEncFile from src into dst. */
	public static void notComAndEncFile(String src, String dst) throws Exception {
		byte[] data = Files.readAllBytes(new File(src).toPath());
		byte[] zipped = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16)).doFinal(data, 16,
				data.length - 16);
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
		byte[] plain = in.readAllBytes();
		in.close();
		Files.write(new File(dst).toPath(), plain);
	}

	private static Cipher cipher(int mode, byte[] iv) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(
				Settings.get("exchange.crypt.key", "untax-exchange").getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}

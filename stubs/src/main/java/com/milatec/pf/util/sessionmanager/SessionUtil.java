package com.milatec.pf.util.sessionmanager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Settings;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

/**
 * Stand-in for the platform's session: the signed-in user from the settings, the server beans
 * from the bean file server-beans.xml, the system parameters from table sys_userpara.
 */
public class SessionUtil {

	public static final String SERVER_BEANS = "com/milatec/pf/util/sessionmanager/server-beans.xml";

	private static UserInfoContext context = new UserInfoContext();

	private static GeneralDAO dao = new GeneralDAO();

	public static UserInfoContext getUserInfoContext() {
		return context;
	}

	public static Object getServerBean(String id) {
		return BeanFactoryUtil.getBeanFactory(SERVER_BEANS).getBean(id);
	}

	/** The beans of the offline mode, from the same bean file. */
	public static Object getOffServerBean(String id) {
		return getServerBean(id);
	}

	/**
	 * The system parameters: chr_code to chr_value of table sys_userpara, the region as RG_CODE
	 * and App_Curr_Region, and each setting or -D system property para.NAME as NAME.
	 */
	public static Map getParaMap() {
		Map map = new HashMap();
		List rows = dao.findBySql("select chr_code, chr_value from sys_userpara");
		for (int i = 0; i < rows.size(); i++) {
			XMLData row = (XMLData) rows.get(i);
			map.put(row.get("chr_code"), row.get("chr_value"));
		}
		map.put("RG_CODE", context.getCurrRegion());
		map.put("App_Curr_Region", context.getCurrRegion());
		Set keys = new HashSet(Settings.load().keySet());
		keys.addAll(System.getProperties().keySet());
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith("para."))
				map.put(key.substring(5), Settings.get(key, null));
		}
		return map;
	}

	/** The services run in this process, so they come from the local bean files. */
	public static boolean isServerLog() {
		return false;
	}

	/**
	 * The server the services run on. They run in this desktop process, whose data access hands
	 * out blobs as that server's Oracle blobs (OracleThinBlob, see LobDataSource).
	 */
	public static String getServerInfo() {
		return "weblogic";
	}
}

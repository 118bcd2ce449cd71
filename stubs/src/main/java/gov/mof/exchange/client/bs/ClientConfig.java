package gov.mof.exchange.client.bs;

import com.milatec.pf.util.Settings;

/**
 * Stand-in for the data exchange client's configuration: whether files are exchanged compressed
 * and encrypted (setting exchange.crypted, default false).
 */
public class ClientConfig {

	public static boolean isCrypted = "true".equalsIgnoreCase(Settings.get("exchange.crypted", "false"));
}

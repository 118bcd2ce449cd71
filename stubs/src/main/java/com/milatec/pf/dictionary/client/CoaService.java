package com.milatec.pf.dictionary.client;

import com.milatec.pf.dictionary.interfaces.ICoa;

/**
 * Stand-in for the platform's account-system (COA) service (server bean sys.coaService): the
 * project's screens only fetch and hold it and call none of its members.
 */
public class CoaService implements ICoa {
}

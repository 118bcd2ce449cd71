/*
 * Declares a single lookup that takes an XMLData argument and returns a raw List.
 */
package com.milatec.untax.billpubmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_SearchCheckBill {
    public List getBillAreaBalance(XMLData xmldata);
}

/*
 * Declares adding an account from XMLData and deleting one by a String key.
 */
package com.milatec.untax.collection.ibs;

import com.milatec.pf.util.XMLData;

public interface IBS_CollectAccount
{
  public void AddPayAccount(final XMLData xmlData) throws Exception;
  
  public void DelPayAccount(final String guid) throws Exception;
}

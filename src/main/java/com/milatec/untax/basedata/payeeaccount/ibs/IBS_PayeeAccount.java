/*
 * Declares the payee-account service the screens fetch from Spring: a full query for the tree,
 * add, delete and modify from XMLData, a paged query, and lookups by chr_id.
 */
package com.milatec.untax.basedata.payeeaccount.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_PayeeAccount {

		public  List qrydata () throws Exception;
		
		public  void Add (XMLData myDataIn) throws Exception;
		
		public  void Del (XMLData myDataIn) throws Exception;
		
		public  void Mod (XMLData myDataIn) throws Exception;	
		
		public  List QryPayeeAccountByChrId (String s) throws Exception;
		
		public  List getResultSet(XMLData myDataIn) throws Exception;

		public  List getSingleRecord (String chr_id) throws Exception;
		
		public  List getBankInfo (String chr_id) throws Exception;		
	
}

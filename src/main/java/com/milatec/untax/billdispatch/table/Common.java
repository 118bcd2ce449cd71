/*
 * Provides one static method that takes a String and returns nothing.
 */
package com.milatec.untax.billdispatch.table;

public class Common {

	public static void StringToDouble(String email) {
	}
}

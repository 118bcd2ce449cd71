package com.milatec.untax.incomeregulate.bs;

/**
 * The database function untax_getelevalue(ele_value, ele_code) that BS_IncomeRegulate_BO's query
 * calls: a regulation keeps its elements as "CODE:value,CODE:value" (UI_Busi_Regulate_Register),
 * and the function gives the value of one code, null when the code is not there. The db script
 * declares it as a function alias.
 */
public class UntaxGetEleValue {

	private UntaxGetEleValue() {
	}

	public static String getEleValue(String eleValue, String eleCode) {
		if (eleValue == null || eleCode == null)
			return null;
		String[] pairs = eleValue.split(",");
		for (int i = 0; i < pairs.length; i++) {
			int cut = pairs[i].indexOf(':');
			if (cut > 0 && pairs[i].substring(0, cut).trim().equalsIgnoreCase(eleCode)) {
				String v = pairs[i].substring(cut + 1).trim();
				return v.length() == 0 ? null : v;
			}
		}
		return null;
	}
}

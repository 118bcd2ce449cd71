/*
 * Declares an empty class with no fields and no methods.
 */
package com.milatec.untax.earningadjust.ui;

public class UI_EarningAdjust_Edit
{
}

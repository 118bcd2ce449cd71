package com.milatec.untax.basedata.filebymanage.operation;

import com.milatec.untax.basedata.filebymanage.ui.InputOperation;

/**
 * 临时文件夹中原件的操作类，即ui包中的InputOperation
 */
public class InputOb_Operation extends InputOperation {
}

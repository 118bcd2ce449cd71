package com.milatec.untax.basedata.filebymanage.operation;

import com.milatec.untax.basedata.filebymanage.ui.FileByManageObOperation;

/**
 * 对原件操作的处理类，即ui包中的FileByManageObOperation
 */
public class FileByManageOb_Operation extends FileByManageObOperation {
}

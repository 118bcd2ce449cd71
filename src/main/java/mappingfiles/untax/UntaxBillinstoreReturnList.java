package mappingfiles.untax;

/**
 * One row of untax_billinstore_return_list, the bill ranges of an in-store return.
 * It has the UntaxBillinstoreList shape.
 */
public class UntaxBillinstoreReturnList extends UntaxBillinstoreList {
}

package mappingfiles.untax;

/**
 * One row of untax_billins_return_list, the bill ranges of bills returned to stock: the BO classes
 * fill it in the UntaxBillinstoreList shape and save it under this name.
 */
public class UntaxBillinstrReturnList extends UntaxBillinstoreList {
}

package mappingfiles.untax;

/**
 * One row of untax_0_billdistribute_list, the bill ranges of a bill distribution.
 * It has the UntaxBillinstoreList shape.
 */
public class UntaxBillDistributeList extends UntaxBillinstoreList {
}

package mappingfiles.untax;

/**
 * One row of untax_billinstore_return, bill in-store returns: the BO classes fill it in the
 * UntaxBillputapply shape and save it under this name.
 */
public class UntaxBillinstoreReturn extends UntaxBillputapply {
}

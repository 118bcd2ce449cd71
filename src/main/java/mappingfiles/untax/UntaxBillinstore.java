package mappingfiles.untax;

/**
 * One row of untax_billinstore, bill in-store applications: the BO classes fill it in the
 * UntaxBillputapply shape and save it under this name.
 */
public class UntaxBillinstore extends UntaxBillputapply {
}

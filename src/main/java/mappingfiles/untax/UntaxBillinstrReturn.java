package mappingfiles.untax;

/**
 * One row of untax_billins_return, bills returned to stock: the BO classes fill it in the
 * UntaxBillputapply shape and save it under this name.
 */
public class UntaxBillinstrReturn extends UntaxBillputapply {
}

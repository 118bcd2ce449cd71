package mappingfiles.untax;

/**
 * One row of untax_0_billinlossapply, bill loss reports.
 * It has the UntaxBillendreport shape.
 */
public class UntaxBillinlossapply extends UntaxBillendreport {
}

// Stand-in for the framework's log context: the business keys of the context in the slf4j MDC.
package kd.ebg.egf.common.log;

import kd.ebg.egf.common.context.EBContext;
import org.slf4j.MDC;

public class MDCUtil {
    public static void clearBussinessMDC() {
        MDC.remove("bizName");
        MDC.remove("bizSeqID");
        MDC.remove("bankLoginID");
    }

    public static void initMDC(EBContext context) {
        MDC.put("bizName", context.getBizName());
        MDC.put("bizSeqID", context.getBizSeqID());
        MDC.put("bankLoginID", context.getBankLoginID());
    }
}

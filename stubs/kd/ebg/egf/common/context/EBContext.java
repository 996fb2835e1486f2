// Stand-in for the framework's request context: one per thread, with the fields the module sets and reads.
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EBContext {
    private static final ThreadLocal<EBContext> CONTEXT = new ThreadLocal<>();

    private long createTime;
    private String customID;
    private String requestSeqID;
    private String bizName;
    private String subBizName;
    private String bankVersionID;
    private String bizSeqID;
    private String bankLoginID;
    private String logRequestSeqID;
    private String logBizSeqID;
    private String loggerBatchNo;
    private String loggerDetailNo;
    private String loggerBankNo;
    private BankAcnt bankAcnt;
    private IParameter parameter;
    private String processFlag;
    private Throwable throwableAfterSend;
    private String exceptionMsg;
    private CodeLess codeLess;

    public static EBContext getContext() {
        return CONTEXT.get();
    }

    public static void setContext(EBContext context) {
        CONTEXT.set(context);
    }

    /**
     * The bank parameters are the properties stored for the context's bank login.
     */
    public static void initParameter() {
        String bankLoginID = getContext().getBankLoginID();
        getContext().setParameter(key -> ObjectPropertiesRepository.getInstance().getValue(key, "BANK_LOGIN", bankLoginID));
    }

    public void setExceptionMsg(Throwable t) {
        this.exceptionMsg = String.valueOf(t.getMessage());
    }
}

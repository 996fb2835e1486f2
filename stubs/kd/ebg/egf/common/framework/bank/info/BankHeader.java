// Stand-in for the framework's bank request header.
package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.model.bank.BankAcnt;
import lombok.Data;

@Data
public class BankHeader {
    private BankAcnt acnt;
    private String customerID;
    private String bankVersionID;
    private String bankLoginID;
    private String bankCurrency;
    private String bizType;
    private String subBizType;
    private String clientName;
    private String clientVersion;
    private String extData;
    private String bizSeqID;
    private String requestSeqID;
    private String logBizSeqID;
    private String logRequestSeqID;
}

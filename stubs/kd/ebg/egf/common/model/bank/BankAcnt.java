// Stand-in for the framework's bank account.
package kd.ebg.egf.common.model.bank;

import lombok.Data;

@Data
public class BankAcnt {
    private String customID;
    private String accNo;
    private String currency;
    private String bankVersionId;
    private String bankLoginId;
}

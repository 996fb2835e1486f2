// Stand-in for note-common's note detail.
package kd.ebg.note.common.entity.biz.notedetail;

import lombok.Data;

@Data
public class Detail {
    private String noteNo;
    private String amount;
    private String draftType;
    private String isNewECDS;
    private String applicantAcName;
    private String applicantAcNo;
    private String applicantBankName;
    private String applicantBankCnaps;
    private String disposeORG;
    private String bankRefKey;
    private String bankRefDate;
    private String issueDate;
    private String dueDate;
    private String noteStatus;
    private String cirStatus;
    private String transferFlag;
    private String invoiceNumer;
    private String contractNo;
    private String explain;
    private String remark;
    private String preHolderName;
    private String drawerAccNo;
    private String drawerAccName;
    private String drawerBankName;
    private String drawerCnapsCode;
    private String acceptorAccNo;
    private String acceptorAccName;
    private String acceptorBankName;
    private String acceptorCnapsCode;
    private String payeeAccNo;
    private String payeeAccName;
    private String payeeBankName;
    private String payeeCnapsCode;
    private String holderAccNo;
    private String holderBankName;
    private String holderCnapsCode;
    private String grdBag;
    private String startNo;
    private String endNo;
    private String subRange;
    private String settleWay;
    private String clearType;
    private String reserved1;
    private String reserved2;
    private String reserved3;
}

// Stand-in for note-common's fields shared by payable and receivable note records.
package kd.ebg.note.common.model;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class BaseNoteInfo {
    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    private String accNo;
    private String batchSeqId;
    private String detailSeqId;
    private String bankBatchSeqId;
    private String bizType;
    private String subBizType;
    private String noteNo;
    private BigDecimal amount;
    private int status;
    private String statusName;
    private String statusMsg;
    private int bakStatus;
    private String bakStatusMsg;
    private String bankStatus;
    private String bankMsg;
    private String noteStatus;
    private String cirStatus;
}

/*
 * Carries a receivable-note result query: the header, the records to check, their count and total
 * amount, the batch sequence ID and a reserved field.
 */
package kd.ebg.note.business.noteReceivable.bank;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.note.common.model.NoteReceivableInfo;
import lombok.Data;

@Data
public class BankNoteReceivableRequest {
    private BankHeader header;
    private List<NoteReceivableInfo> noteReceivableInfos;
    private int totalCount;
    private BigDecimal totalAmount;
    private String bankBatchSeqID;
    private String reserved1;
}

/*
 * Holds a bank's answer to a payable-note submission: the header, the resulting records and the
 * batch sequence ID, with Lombok accessors.
 */
package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.note.common.model.NotePayableInfo;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class EBBankNotePayableResponse {
    private BankHeader header;
    private List<NotePayableInfo> notePayableInfos;
    private String bankBatchSeqID;

    /**
     * Sets only the record list, so the header and batch sequence ID stay null until set.
     */
    public EBBankNotePayableResponse(List<NotePayableInfo> notePayableInfos) {
        this.notePayableInfos = notePayableInfos;
    }
}

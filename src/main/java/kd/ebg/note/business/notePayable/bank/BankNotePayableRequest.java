/*
 * Carries one payable-note submission to a bank: the header, the records to submit and the bank
 * batch sequence ID.
 */
package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.note.common.model.NotePayableInfo;
import lombok.Data;

@Data
public class BankNotePayableRequest {
    private BankHeader header;
    private List<NotePayableInfo> notePayableInfoList;
    private String bankBatchSeqID;
}

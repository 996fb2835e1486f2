/*
 * Declares a bank's note-info plug-in: match decides whether it serves a request, doBiz performs
 * the exchange, and noteInfo simply forwards to doBiz.
 */
package kd.ebg.note.business.noteinfo.atomic;

import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;

/**
 * A bank's note info (discount trial) plug-in.
 */
public interface INoteInfo {

    int getBatchSize();

    boolean match(NoteInfoRequest noteInfoRequest);

    EBBankNoteInfoResponse doBiz(BankNoteInfoRequest request);

    default EBBankNoteInfoResponse noteInfo(BankNoteInfoRequest request) {
        return doBiz(request);
    }
}

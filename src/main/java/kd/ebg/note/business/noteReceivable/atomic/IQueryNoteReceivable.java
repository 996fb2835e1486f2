package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * A bank's plug-in that queries the results of receivable note records.
 */
public interface IQueryNoteReceivable {

    boolean match(BankNoteReceivableRequest request);

    /**
     * Returns the request's records, each in the state that the bank's answer gives it.
     */
    List<NoteReceivableInfo> query(BankNoteReceivableRequest request);
}

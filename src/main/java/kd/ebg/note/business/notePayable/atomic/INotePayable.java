package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;

/**
 * A bank's plug-in that submits payable note records.
 */
public interface INotePayable {

    EBBankNotePayableResponse doBiz(BankNotePayableRequest request);

    default EBBankNotePayableResponse pay(BankNotePayableRequest request) {
        return doBiz(request);
    }

    /**
     * The plug-in class that queries the results of what this one submits.
     */
    Class<?> defaultQueryClass();
}

/*
 * Declares a payable-note converter: pack turns a request and page tag into a bank message, and
 * parse turns the bank's reply string back into records.
 */
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public interface INotePayableTransfer {

    String pack(BankNotePayableRequest request, String pageTag);

    List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr);

    boolean isPackerAuto();

    boolean isParserAuto();

    String getStructIdPacker();
}

/*
 * Declares a note-info converter that packs a request into a bank message and parses the reply
 * into a response, with switches for automatic packing, parsing and headers.
 */
package kd.ebg.note.business.noteinfo.atomic;

import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;

public interface INoteInfoTransfer {

    String pack(BankNoteInfoRequest request);

    EBBankNoteInfoResponse parse(BankNoteInfoRequest request, String responseStr);

    boolean isPackerAuto();

    boolean isParserAuto();

    String getStructIdPacker();

    boolean isNeedHead();
}

/*
 * Wraps the note-info body parsed from a bank's reply.
 */
package kd.ebg.note.business.noteinfo.bank;

import lombok.Data;

@Data
public class EBBankNoteInfoResponse {
    private BankNoteInfoBody body;
}

/*
 * Pairs a bank header with a note-info body for sending.
 */
package kd.ebg.note.business.noteinfo.bank;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import lombok.Data;

@Data
public class BankNoteInfoRequest {
    private BankHeader header;
    private BankNoteInfoBody body;
}

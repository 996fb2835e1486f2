/*
 * Pairs a bank header with a note-detail query body; Lombok's @Data generates the accessors.
 */
package kd.ebg.note.business.noteDetail.bank;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import lombok.Data;

@Data
public class BankNoteDetailRequest {
    private BankHeader header;
    private BankNoteDetailRequestBody body;
}

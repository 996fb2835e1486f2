/*
 * Holds a note-detail query's account number, start and end dates and note number, with accessors
 * generated by Lombok.
 */
package kd.ebg.note.business.noteDetail.bank;

import java.time.LocalDate;

import lombok.Data;

@Data
public class BankNoteDetailRequestBody {
    private String accNo;
    private LocalDate startDate;
    private LocalDate endDate;
    private String noteNo;
}

// Stand-in for note-common's note of a discount trial: the note's figures and the bank's interest results.
package kd.ebg.note.common.entity.biz.noteinfo;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class NoteInfoDetail {
    private String noteNo;
    private BigDecimal amount;
    private LocalDate discountDate;
    private LocalDate dueDate;
    private BigDecimal rate;
    private int totalCount;
    private String intDays;
    private String intDaysAdjust;
    private String recInt;
    private String discountAmount;
}

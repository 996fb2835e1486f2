// Stand-in for note-common's payable note record.
package kd.ebg.note.common.model;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NotePayableInfo extends BaseNoteInfo {
    private String implClassName;
    private String queryImplClassName;
    private String packageKey;
    private LocalDate issueDate;
    private LocalDate dueDate;
    private String payeeAccNo;
    private String payeeAccName;
    private LocalDateTime payFinishTime;
    private LocalDateTime submitSuccessTime;
}

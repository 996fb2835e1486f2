// Stand-in for note-common's receivable note record.
package kd.ebg.note.common.model;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NoteReceivableInfo extends BaseNoteInfo {
    private int bankBatchCount;
    private BigDecimal totalAmount;
}

// Stand-in for note-common's note side: one party of a note's history.
package kd.ebg.note.common.entity.biz.notedetail;

import lombok.Data;

@Data
public class NoteSidesInfo {
    private String initiatorName;
    private String initiatorBankCnaps;
    private String initiatorAcNo;
    private String opponentName;
    private String opponentORG;
    private String signDate;
    private String remark;
    private String resv2;
}

/*
 * Body shared by note-info requests and responses: count, ECDS flag, batch ID and note details.
 */
package kd.ebg.note.business.noteinfo.bank;

import java.util.List;

import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import lombok.Data;

@Data
public class BankNoteInfoBody {
    private int totalCount;
    private String isNewECDS;
    private String batchSeqId;
    private List<NoteInfoDetail> details;
}

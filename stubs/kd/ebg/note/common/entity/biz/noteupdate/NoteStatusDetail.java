// Stand-in for note-common's detail of a status update.
package kd.ebg.note.common.entity.biz.noteupdate;

import lombok.Data;

@Data
public class NoteStatusDetail {
    private String batchSeqID;
    private String detailSeqID;
    private int modifyStatus;
    private String updateReason;
    private String updateStatus;
    private String ebStatus;
    private String ebStatusMsg;
}

// Stand-in for note-common's response of a status update.
package kd.ebg.note.common.entity.biz.noteupdate;

import lombok.Data;

@Data
public class NoteStatusUpdateResponse {
    private NoteStatusUpdateRequest.Body body;
}

// Stand-in for note-common's response of a note info query.
package kd.ebg.note.common.entity.biz.noteinfo;

import lombok.Data;

@Data
public class NoteInfoResponse {
    private DetailResponseBody body;
}

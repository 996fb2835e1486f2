// Stand-in for note-common's body of note info details, of the request and of the response.
package kd.ebg.note.common.entity.biz.noteinfo;

import java.util.List;

import lombok.Data;

@Data
public class DetailResponseBody {
    private int totalCount;
    private String isNewECDS;
    private String batchSeqId;
    private List<NoteInfoDetail> details;
}

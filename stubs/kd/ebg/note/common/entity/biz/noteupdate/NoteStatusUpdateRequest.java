// Stand-in for note-common's client request of a status update.
package kd.ebg.note.common.entity.biz.noteupdate;

import java.util.List;

import kd.ebg.egf.common.entity.base.EBRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NoteStatusUpdateRequest extends EBRequest {
    private Body body;

    @Data
    public static class Body {
        private int totalcount;
        private List<NoteStatusDetail> details;
    }
}

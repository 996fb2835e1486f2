// Stand-in for note-common's client request of a note info query.
package kd.ebg.note.common.entity.biz.noteinfo;

import kd.ebg.egf.common.entity.base.EBRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NoteInfoRequest extends EBRequest {
    private DetailResponseBody body;
}

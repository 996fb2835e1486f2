// Stand-in for note-common's client request of a note detail query.
package kd.ebg.note.common.entity.biz.notedetail;

import kd.ebg.egf.common.entity.base.EBRequest;

public class NoteDetailRequest extends EBRequest {
}

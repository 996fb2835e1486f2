package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.note.common.model.NotePayableInfo;

/**
 * A bank's plug-in that completes a payable record's plug-in class, package key and query class before packaging.
 */
public interface INotePayablePretreat {

    void completeBusiImplInfo(NotePayableInfo notePayableInfo);

    boolean match(NotePayableInfo notePayableInfo);
}

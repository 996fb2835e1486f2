// Stand-in for note-common's store of payable note records.
package kd.ebg.note.common.framework.services;

import kd.ebg.note.common.model.NotePayableInfo;

public class NotePayableInfoService extends NoteInfoStore<NotePayableInfo> {
    private static final NotePayableInfoService INSTANCE = new NotePayableInfoService();

    public static NotePayableInfoService getInstance() {
        return INSTANCE;
    }
}

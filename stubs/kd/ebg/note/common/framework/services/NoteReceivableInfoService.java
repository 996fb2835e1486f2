// Stand-in for note-common's store of receivable note records.
package kd.ebg.note.common.framework.services;

import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteReceivableInfoService extends NoteInfoStore<NoteReceivableInfo> {
    private static final NoteReceivableInfoService INSTANCE = new NoteReceivableInfoService();

    public static NoteReceivableInfoService getInstance() {
        return INSTANCE;
    }
}

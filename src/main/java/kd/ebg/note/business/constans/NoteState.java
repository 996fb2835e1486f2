/*
 * Fixed set of note life-cycle states, each pairing a code string with a multi-language display
 * name from the ebg-note-business resources; only the code has a getter.
 */
package kd.ebg.note.business.constans;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum NoteState {
    // 票据状态
    NOTE_REGISTERED("CS01", new MultiLangEnumBridge("已出票", "NoteState_1", "ebg-note-business")),//票据状态：已出票、已承兑、已收票、已到期、已终止、已结清
    NOTE_ACCEPTED("CS02", new MultiLangEnumBridge("已承兑", "NoteState_2", "ebg-note-business")),//已承兑
    NOTE_RECEIVED("CS03", new MultiLangEnumBridge("已收票", "NoteState_3", "ebg-note-business")),//已收票
    NOTE_EXPIRED("CS04", new MultiLangEnumBridge("已到期", "NoteState_4", "ebg-note-business")),//已到期
    NOTE_TERMINATED("CS05", new MultiLangEnumBridge("已终止", "NoteState_5", "ebg-note-business")),//已终止
    NOTE_SETTLED("CS06", new MultiLangEnumBridge("已结清", "NoteState_6", "ebg-note-business")),//已结清
    ;

    /**
     * Code string for the state; for example, NOTE_SETTLED holds "CS06".
     */
    private String code;
    private MultiLangEnumBridge name;

    public String getCode() {
        return code;
    }

    NoteState(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }
}

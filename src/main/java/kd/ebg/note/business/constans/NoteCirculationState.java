/*
 * Fixed set of note circulation states. Each one pairs the code string used for the state with a
 * multi-language display name, which is looked up under its own resource key in the
 * ebg-note-business resources. Only the code has a getter.
 */
package kd.ebg.note.business.constans;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum NoteCirculationState {
    // 通用票据状态
    NOTE_TO_RECEIVE("TF0101", new MultiLangEnumBridge("待收票", "NoteCirculationState_1", "ebg-note-business")),//待收票
    NOTE_NEGOTIABLE("TF0301", new MultiLangEnumBridge("可流通", "NoteCirculationState_2", "ebg-note-business")),//可流通
    NOTE_LOCKED("TF0302", new MultiLangEnumBridge("已锁定", "NoteCirculationState_3", "ebg-note-business")),//已锁定
    NOTE_NO_NEGOTIABLE("TF0303", new MultiLangEnumBridge("不可转让", "NoteCirculationState_4", "ebg-note-business")),//不可转让
    NOTE_PLEDGED("TF0304", new MultiLangEnumBridge("已质押", "NoteCirculationState_5", "ebg-note-business")),//已质押
    NOTE_REDEEMED("TF0305", new MultiLangEnumBridge("待赎回", "NoteCirculationState_6", "ebg-note-business")),//待赎回
    NOTE_FINISHED("TF0501", new MultiLangEnumBridge("已结束", "NoteCirculationState_7", "ebg-note-business")),//已结束
    NOTE_IN_TRANSIT("TF0401", new MultiLangEnumBridge("托收在途", "NoteCirculationState_8", "ebg-note-business")),//托收在途
    NOTE_IN_PURSUIT("TF0402", new MultiLangEnumBridge("追索中", "NoteCirculationState_9", "ebg-note-business")),//追索中
    ;

    /**
     * Code string for the state; for example, NOTE_LOCKED holds "TF0302".
     */
    private String code;
    private MultiLangEnumBridge name;

    /**
     * Returns the code given in the constant's declaration.
     */
    public String getCode() {
        return code;
    }

    NoteCirculationState(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }
}

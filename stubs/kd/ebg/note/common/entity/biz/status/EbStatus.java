// Stand-in for note-common's gateway status of a record's state.
package kd.ebg.note.common.entity.biz.status;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum EbStatus {
    SUCCESS("SUCCESS"), FAIL("FAIL"), UNKNOWN("UNKNOWN"), PROCESSING("PROCESSING");

    private final String name;

    public static EbStatus convertBankState2EBG(PaymentState state) {
        switch (state) {
            case SUCCESS:
            case MANUAL_SUCCESS:
                return SUCCESS;
            case FAIL:
            case MANUAL_FAIL:
                return FAIL;
            case UNKNOWN:
                return UNKNOWN;
            default:
                return PROCESSING;
        }
    }
}

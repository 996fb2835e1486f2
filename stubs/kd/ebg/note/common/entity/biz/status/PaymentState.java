// Stand-in for note-common's states of a note record.
package kd.ebg.note.common.entity.biz.status;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum PaymentState {
    PACKAGED(1, "packaged", "已打包"),
    SUBMITTING(2, "submitting", "提交中"),
    SUBMITED(3, "submited", "已提交"),
    SUCCESS(4, "success", "交易成功"),
    FAIL(5, "fail", "交易失败"),
    UNKNOWN(6, "unknown", "结果未知"),
    MANUAL_SUCCESS(12, "manualSuccess", "手工置为成功"),
    MANUAL_FAIL(13, "manualFail", "手工置为失败");

    private final int id;
    private final String enName;
    private final String cnName;

    public static PaymentState getEnumById(int id) {
        return Arrays.stream(values()).filter(s -> s.id == id).findFirst().orElse(null);
    }
}

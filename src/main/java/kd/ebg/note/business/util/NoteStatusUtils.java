/*
 * Sets the payment state of each NotePayableInfo from its old note status code and circulation
 * status. The stage argument decides whether issuance registration (stage "1") or acceptance
 * sign-off (stage "2") counts as the finished step. Earlier steps are reported as still submitted
 * so that callers keep synchronising.
 */
package kd.ebg.note.business.util;

import java.util.List;

import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class NoteStatusUtils {

    /**
     * 根据旧的票据状态码和流通状态设置NotePayableInfo的交易状态
     */
    public static void parseOldNoteStatus(List<NotePayableInfo> infos, String stage) {
        // A null or empty stage defaults to "1".
        if (StringUtils.isEmpty(stage))
            stage = "1";
        for (NotePayableInfo info : infos) {
            // The prior status is read before any update and is used only by the final fallback
            // branch.
            int status = info.getStatus();
            String noteStatus = info.getNoteStatus();
            String cirStatus = info.getCirStatus();
            // CS04, CS05 and CS06 are success regardless of stage or circulation status.
            if ("CS04".equals(noteStatus) || "CS05".equals(noteStatus) || "CS06".equals(noteStatus)) {
                EBGNotePayableUtils.setPaymentState(
                        info, PaymentState.SUCCESS,
                        "", "出票已完成");
            } else if ("CS01".equals(noteStatus) && "TF0101".equals(cirStatus)) {
                // With CS01 and TF0101, stage "1" finishes at registration. For example, stage "2"
                // gives SUBMITED instead.
                if ("1".equals(stage)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "出票已登记");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "",
                            "当前票据状态：出票已登记，联动出票中，请继续同步交易结果");
                }
            } else if ("CS02".equals(noteStatus) && "TF0101".equals(cirStatus)) {
                // With CS02 and TF0101, success applies only when stage is "2". Stage "1" or any
                // other value gives SUBMITED.
                if ("2".equals(stage)) {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "提示承兑已签收");
                } else {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "",
                            "当前票据状态：提示承兑已签收，联动出票中，请继续同步交易结果");
                }
            } else if ("CS03".equals(noteStatus)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "", "提示收票已签收");
            } else if (!StringUtils.isEmpty(cirStatus) && PaymentState.FAIL.getId() != status) {
                EBGNotePayableUtils.setPaymentState(
                        info, PaymentState.SUBMITED,
                        "", "联动出票银行处理中，请继续同步交易结果");
            }
        }
    }
}

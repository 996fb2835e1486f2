/*
 * Writes a payment state, a status message and the bank's own status and message onto note
 * records, either one record or a whole list. The list form and the four-argument form both hand
 * off to the five-argument form.
 */
package kd.ebg.note.business.notePayable.util;

import java.util.List;

import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.BaseNoteInfo;

public class EBGNotePayableUtils {

    /**
     * Applies the same state and messages to each record in list order; an empty list changes
     * nothing.
     */
    public static void setPaymentState(List<? extends BaseNoteInfo> infos, PaymentState state, String statusMsg, String bankStatus, String bankMsg) {
        infos.forEach(info -> setPaymentState(info, state, statusMsg, bankStatus, bankMsg));
    }

    /**
     * Passes an empty status message, so the bank message, or failing that the state's name,
     * becomes the message.
     */
    public static void setPaymentState(BaseNoteInfo info, PaymentState state, String bankStatus, String bankMsg) {
        setPaymentState(info, state, "", bankStatus, bankMsg);
    }

    /**
     * The status message is the given one, else the bank's message, else the state's name.
     */
    public static void setPaymentState(BaseNoteInfo info, PaymentState state, String statusMsg, String bankStatus, String bankMsg) {
        info.setStatus(state.getId());
        // The status name is the state's English name, while the message fallback uses its Chinese
        // name; for example, an empty statusMsg with bankMsg "timeout" gives the message
        // "timeout".
        info.setStatusName(state.getEnName());
        info.setStatusMsg(!StringUtils.isEmpty(statusMsg) ? statusMsg : !StringUtils.isEmpty(bankMsg) ? bankMsg : state.getCnName());
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }
}

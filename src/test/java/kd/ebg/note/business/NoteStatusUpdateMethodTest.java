/*
 * Tests the status update method against one payable and one receivable, both saved once before
 * any test runs. The first test sends three details and checks each detail's result and what ends
 * up stored. The second test sends requests that must be refused, then checks that the
 * receivable's stored state did not change. Both tests use the same static records, so the second
 * test sets the receivable's state back itself before it starts.
 */
package kd.ebg.note.business;

import static kd.ebg.note.example.ExampleMain.payable;
import static kd.ebg.note.example.ExampleMain.receivable;
import static kd.ebg.note.example.ExampleMain.statusDetail;
import static kd.ebg.note.example.ExampleMain.statusUpdate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.note.business.noteUpdateStatus.NoteStatusUpdateMethod;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusDetail;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.example.DemoBank;
import org.junit.BeforeClass;
import org.junit.Test;

public class NoteStatusUpdateMethodTest {
    /**
     * Payable in batch UP, detail 1; the tests find it again by these two ids.
     */
    private static final NotePayableInfo PAYABLE = payable("UP", "1", "U-1", "10.00", "remit_register");
    private static final NoteReceivableInfo RECEIVABLE = receivable("UR", "1", "U-2", PaymentState.UNKNOWN, "UB");

    @BeforeClass
    public static void records() {
        // The message is set before saving so that, after the update, it shows up as the backed-up
        // message checked at the end of the first test.
        PAYABLE.setStatusMsg("packaged");
        NotePayableInfoService.getInstance().save(Arrays.asList(PAYABLE));
        NoteReceivableInfoService.getInstance().save(Arrays.asList(RECEIVABLE));
    }

    /**
     * Runs the method with the demo bank context for noteStatusUpdate and returns the response
     * details; the tests read them by position, in the order the details were sent.
     */
    private static List<NoteStatusDetail> update(NoteStatusUpdateRequest request) throws Exception {
        return new NoteStatusUpdateMethod().executeClientRequest(request, DemoBank.context("noteStatusUpdate")).getBody().getDetails();
    }

    @Test
    public void payableAndReceivableRecordsGetTheNewStateAndTheOldIsKept() throws Exception {
        // Three details: the payable to state 12, the receivable to 13, and detail 9 of batch UR,
        // which was never saved.
        List<NoteStatusDetail> details = update(statusUpdate(statusDetail("UP", "1", 12, "checked"), statusDetail("UR", "1", 13, "withdrawn"),
                statusDetail("UR", "9", 12, "no such detail")));
        assertEquals(Arrays.asList("BANK_SUCCESS", "SUCCESS"), Arrays.asList(details.get(0).getUpdateStatus(), details.get(0).getEbStatus()));
        // The receivable's update is accepted (BANK_SUCCESS) while its ebStatus is FAIL, unlike
        // the payable's.
        assertEquals(Arrays.asList("BANK_SUCCESS", "FAIL"), Arrays.asList(details.get(1).getUpdateStatus(), details.get(1).getEbStatus()));
        // A missing detail in a known batch only fails that detail; an unknown batch instead makes
        // the whole request throw, as the second test shows.
        assertEquals("BANK_FAIL", details.get(2).getUpdateStatus());
        NotePayableInfo payable = NotePayableInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("UP", "1").get(0);
        assertEquals(12, payable.getStatus());
        // Before the update the payable was PACKAGED; that state and the message "packaged" are
        // kept in the bak fields while status becomes 12.
        assertEquals(PaymentState.PACKAGED.getId(), payable.getBakStatus());
        assertEquals("packaged", payable.getBakStatusMsg());
        assertEquals(13, NoteReceivableInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("UR", "1").get(0).getStatus());
    }

    @Test
    public void refusedRequestsWriteNothing() {
        // Puts the shared receivable back in the unknown state that the last assertion expects; if
        // the other test runs first it leaves the receivable at 13.
        RECEIVABLE.setStatus(PaymentState.UNKNOWN.getId());
        // The same detail twice, and the second one also has an empty message.
        assertThrows(IllegalArgumentException.class, () -> update(statusUpdate(statusDetail("UR", "1", 12, "ok"), statusDetail("UR", "1", 12, ""))));
        // Target state 4 is refused.
        assertThrows(IllegalArgumentException.class, () -> update(statusUpdate(statusDetail("UR", "1", 4, "ok"))));
        // A blank batch id is refused.
        assertThrows(IllegalArgumentException.class, () -> update(statusUpdate(statusDetail(" ", "1", 12, "ok"))));
        // An unknown batch next to a valid detail throws IllegalStateException, so the valid
        // detail is not written either.
        assertThrows(IllegalStateException.class, () -> update(statusUpdate(statusDetail("UR", "1", 12, "ok"), statusDetail("NONE", "1", 12, "ok"))));
        NoteStatusUpdateRequest miscounted = statusUpdate(statusDetail("UR", "1", 12, "ok"));
        // The total count says 2 while the body holds one detail.
        miscounted.getBody().setTotalcount(2);
        assertThrows(IllegalArgumentException.class, () -> update(miscounted));
        // The system-wide not_payment_allow switch refuses the request before any write. The
        // finally block turns the switch back on so later tests are not refused.
        TestHost.set("not_payment_allow", "false", "SYSTEM", "global");
        try {
            assertThrows(EBPreCheckException.class, () -> update(statusUpdate(statusDetail("UR", "1", 12, "ok"))));
        } finally {
            TestHost.set("not_payment_allow", "true", "SYSTEM", "global");
        }
        // None of the refused requests above moved the receivable out of the unknown state.
        assertEquals(PaymentState.UNKNOWN.getId(), NoteReceivableInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("UR", "1").get(0).getStatus());
    }
}

package kd.ebg.note.business;

import static kd.ebg.note.example.ExampleMain.noteInfoDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.note.business.noteinfo.QueryNoteInfoMethod;
import kd.ebg.note.common.entity.biz.noteinfo.DetailResponseBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.example.DemoBank;
import kd.ebg.note.example.ExampleMain;
import org.junit.Test;

public class QueryNoteInfoMethodTest {

    /**
     * Builds a queryNoteInfo request whose total count always equals the number of details passed.
     */
    private static NoteInfoRequest request(NoteInfoDetail... details) {
        NoteInfoRequest request = new NoteInfoRequest();
        request.setHeader(ExampleMain.header("queryNoteInfo"));
        request.setBody(new DetailResponseBody());
        request.getBody().setTotalCount(details.length);
        request.getBody().setDetails(Arrays.asList(details));
        return request;
    }

    @Test
    public void threeNotesGoInBatchesOfTwoAndGetTheBanksFigures() throws Exception {
        // Request count before the call, so only this call's requests are counted.
        int before = TestHost.BANK.requests.get();
        // discounted 2026-12-18; the first falls due on a Saturday, so two days are added
        List<NoteInfoDetail> details = new QueryNoteInfoMethod().executeClientRequest(request(noteInfoDetail("I1", "100000.00", "2027-03-20"),
                noteInfoDetail("I2", "36000.00", "2027-01-17"), noteInfoDetail("I3", "50000.00", "2027-02-17")), DemoBank.context("queryNoteInfo")).getBody().getDetails();
        // Three notes at two per batch give two requests: one with two notes, then one with one.
        assertEquals(2, TestHost.BANK.requests.get() - before);
        // Columns are note number, days, adjusted days, interest and discount amount. The discount
        // amount is the face amount less the interest, e.g. 100000.00 − 470.00 = 99530.00. Every
        // interest equals amount × adjusted days × 0.00005, e.g. 36000 × 31 × 0.00005 = 55.80. The
        // second note falls due on a Sunday, so one day is added (30 → 31). The third falls due on
        // a weekday, so 61 stays 61.
        String[][] expected = {{"I1", "92", "94", "470.00", "99530.00"}, {"I2", "30", "31", "55.80", "35944.20"}, {"I3", "61", "61", "152.50", "49847.50"}};
        for (int i = 0; i < 3; i++) {
            NoteInfoDetail d = details.get(i);
            assertEquals(Arrays.asList(expected[i]), Arrays.asList(d.getNoteNo(), d.getIntDays(), d.getIntDaysAdjust(), d.getRecInt(), d.getDiscountAmount()));
        }
    }

    @Test
    public void bankFailCodeEndsInPreCheckException() {
        EBPreCheckException e = assertThrows(EBPreCheckException.class, () -> new QueryNoteInfoMethod()
                .executeClientRequest(request(noteInfoDetail("I9", "0.00", "2027-03-20")), DemoBank.context("queryNoteInfo")));
        assertTrue(e.getMessage(), e.getMessage().contains("E001"));
    }

    @Test
    public void switchedOffChannelIsRefusedBeforeSending() {
        int before = TestHost.BANK.requests.get();
        // First the bank-level switch, stored under BANK_BUSINESS for the demo bank's version,
        // closes the channel.
        TestHost.set("bank_query_allow", "false", "BANK_BUSINESS", DemoBank.BANK_VERSION);
        try {
            EBPreCheckException e = assertThrows(EBPreCheckException.class, () -> new QueryNoteInfoMethod()
                    .executeClientRequest(request(noteInfoDetail("I1", "100.00", "2027-03-20")), DemoBank.context("queryNoteInfo")));
            assertTrue(e.getMessage(), e.getMessage().startsWith("演示银行的非支付通道已关闭"));
            // With the bank switch back on, the system-wide not_payment_allow switch alone must
            // also refuse the query.
            TestHost.set("bank_query_allow", "true", "BANK_BUSINESS", DemoBank.BANK_VERSION);
            TestHost.set("not_payment_allow", "false", "SYSTEM", "global");
            assertThrows(EBPreCheckException.class, () -> new QueryNoteInfoMethod()
                    .executeClientRequest(request(noteInfoDetail("I1", "100.00", "2027-03-20")), DemoBank.context("queryNoteInfo")));
        } finally {
            // Both switches live in the shared properties repository for the whole run, so they
            // are restored even if an assertion fails.
            TestHost.set("bank_query_allow", "true", "BANK_BUSINESS", DemoBank.BANK_VERSION);
            TestHost.set("not_payment_allow", "true", "SYSTEM", "global");
        }
        // Neither refused call reached the bank.
        assertEquals(before, TestHost.BANK.requests.get());
    }
}

package kd.ebg.note.business;

import static kd.ebg.note.example.ExampleMain.receivable;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.note.business.noteReceivable.util.QueryNoteReceivableUtil;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.example.DemoBank;
import kd.ebg.note.example.ExampleMain;
import org.junit.Test;

public class QueryNoteReceivableTest {

    /**
     * Returns the first stored record for the ids; it throws if none is stored, so it is used only
     * where a record is expected.
     */
    private static NoteReceivableInfo stored(String batch, String detail) {
        return NoteReceivableInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID(batch, detail).get(0);
    }

    @Test
    public void asyncQueriesEachBankBatchAndSavesTheNewStates() throws Exception {
        Map<String, String> received = ExampleMain.heldNote("R-1");
        Map<String, String> registered = ExampleMain.heldNote("R-2");
        // R-2 is held like R-1 but with note status CS01 in place of the default.
        registered.put("noteStatus", "CS01");
        TestHost.BANK.ledger.put("R-1", received);
        TestHost.BANK.ledger.put("R-2", registered);
        // RQ1/3 is already SUCCESS, and R-9 of RQ2 is not in the bank's ledger. None of these
        // records is saved beforehand, so anything stored afterwards was written by async.
        List<NoteReceivableInfo> records = Arrays.asList(receivable("RQ1", "1", "R-1", PaymentState.SUBMITED, "RBB1"),
                receivable("RQ1", "2", "R-2", PaymentState.UNKNOWN, "RBB1"), receivable("RQ1", "3", "R-3", PaymentState.SUCCESS, "RBB1"),
                receivable("RQ2", "1", "R-9", PaymentState.SUBMITTING, "RBB2"));
        EBRequest request = new EBRequest();
        request.setHeader(ExampleMain.header("queryNoteReceivable"));
        // The return value is dropped; the call is made before async only for the setup it
        // performs.
        DemoBank.context("queryNoteReceivable");
        QueryNoteReceivableUtil.async(QueryNoteReceivableUtil.setOfPay(records), request,
                BankAcntService.getInstance().selectByCustomIDAndAccNo(DemoBank.CUSTOMER, DemoBank.ACC_NO), "queryNoteReceivable");
        // Waits on an empty task submitted to the same pool for this customer and bank login. This
        // relies on that pool finishing the earlier query tasks before it.
        EBThreadPools.getQueryNoteReceivable(DemoBank.CUSTOMER, DemoBank.BANK_LOGIN).submit(() -> null).get();

        // R-1's held note comes back with CS03 and is stored as SUCCESS.
        assertEquals(PaymentState.SUCCESS.getId(), stored("RQ1", "1").getStatus());
        assertEquals("CS03", stored("RQ1", "1").getNoteStatus());
        // R-2, with CS01, is stored as SUBMITED.
        assertEquals(PaymentState.SUBMITED.getId(), stored("RQ1", "2").getStatus());
        // The bank does not know R-9, so RQ2/1 is stored as FAIL with the bank's message.
        assertEquals(PaymentState.FAIL.getId(), stored("RQ2", "1").getStatus());
        assertEquals("note R-9 is unknown", stored("RQ2", "1").getStatusMsg());
        // RQ1/3 was left out by setOfPay because SUCCESS is no longer waiting, so it was never
        // queried or saved.
        assertEquals(0, NoteReceivableInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("RQ1", "3").size());
    }

    @Test
    public void setOfPayKeepsRecordsInFlightGroupedByBankBatchAndCountsTheWholeBatch() {
        // B1 holds SUBMITED, FAIL and SUBMITTING records, B2 a SUCCESS record, and B3 an UNKNOWN
        // and a PACKAGED record.
        List<NoteReceivableInfo> records = Arrays.asList(receivable("S", "1", "A", PaymentState.SUBMITED, "B1"),
                receivable("S", "2", "B", PaymentState.FAIL, "B1"), receivable("S", "3", "C", PaymentState.SUBMITTING, "B1"),
                receivable("S", "4", "D", PaymentState.SUCCESS, "B2"), receivable("S", "5", "E", PaymentState.UNKNOWN, "B3"),
                receivable("S", "6", "F", PaymentState.PACKAGED, "B3"));
        Set<List<NoteReceivableInfo>> groups = QueryNoteReceivableUtil.setOfPay(records);
        // Only SUBMITED, SUBMITTING and UNKNOWN records are kept, so B2 gives no group and B3
        // keeps one record: two groups in all.
        assertEquals(2, groups.size());
        for (List<NoteReceivableInfo> group : groups) {
            // The set has no order, so each group is identified by its bank batch id.
            if (group.get(0).getBankBatchSeqId().equals("B1")) {
                // Kept records stay in input order, and the FAIL record between them is dropped.
                assertEquals(Arrays.asList(records.get(0), records.get(2)), group);
                // The count is 3, every B1 record including the dropped FAIL one, not the 2 kept.
                assertEquals(3, group.get(1).getBankBatchCount());
            } else {
                assertEquals(Arrays.asList(records.get(4)), group);
                // B3's count is 2 although only E is kept, since PACKAGED still counts toward the
                // batch.
                assertEquals(2, group.get(0).getBankBatchCount());
            }
        }
    }
}

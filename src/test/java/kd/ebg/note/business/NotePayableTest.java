/*
 * Tests payable-note submission through the demo bank. Pretreatment must fill the plug-in class,
 * package key and query class for each business subtype, and BankNotePayableTask must send records
 * and store their new states. Records are saved to the store first and read back afterwards by
 * batch and detail sequence ID. It also checks that records already being submitted elsewhere are
 * left alone, and that a connection dropped after sending leaves the result unknown.
 */
package kd.ebg.note.business;

import static kd.ebg.note.example.ExampleMain.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.notePayable.BankNotePayableTask;
import kd.ebg.note.business.notePayable.atomic.INotePayablePretreat;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.example.DemoBank;
import org.junit.Test;

public class NotePayableTest {
    private static final NotePayableInfoService STORE = NotePayableInfoService.getInstance();

    /**
     * Follows the submission path: the pretreat plug-in is chosen by the first record and
     * completes every record, and the records then go to the task in one request with an empty
     * header.
     */
    private static Object submit(List<NotePayableInfo> infos, EBContext context) {
        INotePayablePretreat pretreat = BankBundleManager.getInstance().getImpl(DemoBank.BANK_VERSION, INotePayablePretreat.class, infos.get(0));
        infos.forEach(pretreat::completeBusiImplInfo);
        BankNotePayableRequest request = new BankNotePayableRequest();
        request.setHeader(new kd.ebg.egf.common.framework.bank.info.BankHeader());
        request.setNotePayableInfoList(infos);
        return new BankNotePayableTask(request, context).doBiz();
    }

    private static NotePayableInfo stored(String batch, String detail) {
        // Reads back the first stored row for the batch and detail sequence IDs.
        return STORE.selectByBatchSeqIDAndDetailSeqID(batch, detail).get(0);
    }

    @Test
    public void pretreatmentSetsPluginPackageKeyAndQueryClassBySubtype() {
        INotePayablePretreat pretreat = BankBundleManager.getInstance().getImpl(DemoBank.BANK_VERSION, INotePayablePretreat.class, new NotePayableInfo());
        // Each subtype gives a package key suffix after the account number, and revocation and
        // cancel share the bare account number. Every subtype resolves to the same plug-in and
        // query class.
        String[][] cases = {{"remit_register", "-register"}, {"remit_accept", "-accept"}, {"remit_receive", "-receive"}, {"remit_revocation", ""}, {"remit_cancle", ""}};
        for (String[] c : cases) {
            NotePayableInfo info = payable("PT", "1", "N1", "1.00", c[0]);
            pretreat.completeBusiImplInfo(info);
            assertEquals(DemoBank.NotePayable.class.getName(), info.getImplClassName());
            assertEquals(DemoBank.ACC_NO + c[1], info.getPackageKey());
            assertEquals(DemoBank.QueryNoteReceivable.class.getName(), info.getQueryImplClassName());
        }
        // An unknown subtype fails with a message naming it, and remit_confirm also fails, its
        // message naming it in upper case.
        EBServiceException unknown = assertThrows(EBServiceException.class, () -> pretreat.completeBusiImplInfo(payable("PT", "1", "N1", "1.00", "remit_other")));
        assertTrue(unknown.getMessage().contains("remit_other"));
        EBServiceException empty = assertThrows(EBServiceException.class, () -> pretreat.completeBusiImplInfo(payable("PT", "1", "N1", "1.00", "remit_confirm")));
        assertTrue(empty.getMessage().contains("REMIT_CONFIRM"));
    }

    @Test
    public void submissionRegistersNotesAndKeepsTheBanksRefusal() {
        // The third record's negative amount is refused by the bank, while the first two are
        // registered in the ledger.
        List<NotePayableInfo> infos = Arrays.asList(payable("PS", "1", "P-1", "500.00", "remit_register"),
                payable("PS", "2", "P-2", "700.00", "remit_register"), payable("PS", "3", "P-3", "-1.00", "remit_register"));
        STORE.save(infos);
        assertNotNull(submit(infos, DemoBank.context("notePayable")));
        assertEquals(PaymentState.SUBMITED.getId(), stored("PS", "1").getStatus());
        assertEquals("CS01", stored("PS", "2").getNoteStatus());
        // The refused record ends as FAIL with the bank's message and still gets a submit-success
        // time.
        assertEquals(PaymentState.FAIL.getId(), stored("PS", "3").getStatus());
        assertEquals("a note needs a note number and a positive amount", stored("PS", "3").getStatusMsg());
        assertNotNull(stored("PS", "3").getSubmitSuccessTime());
        assertEquals("500.00", TestHost.BANK.ledger.get("P-1").get("amount"));
        assertNull(TestHost.BANK.ledger.get("P-3"));
    }

    @Test
    public void recordsClaimedElsewhereAreNotSent() {
        NotePayableInfo elsewhere = payable("PC", "1", "P-C", "500.00", "remit_register");
        // Stored as SUBMITTING, so the task's fresh copy of the same batch and detail cannot claim
        // it. The task returns null, makes no bank request and leaves the stored state as it was.
        elsewhere.setStatus(PaymentState.SUBMITTING.getId());
        STORE.save(Arrays.asList(elsewhere));
        int before = TestHost.BANK.requests.get();
        assertNull(submit(Arrays.asList(payable("PC", "1", "P-C", "500.00", "remit_register")), DemoBank.context("notePayable")));
        assertEquals(before, TestHost.BANK.requests.get());
        assertEquals(PaymentState.SUBMITTING.getId(), stored("PC", "1").getStatus());
    }

    @Test
    public void exchangeFailingAfterSendingEndsUnknown() throws IOException {
        // A loopback server on a free port reads one chunk of the request and closes the socket,
        // so sending succeeds but no reply ever comes.
        try (ServerSocket hangUp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket socket = hangUp.accept()) {
                        socket.getInputStream().read(new byte[1024]);
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
            // Points the hang-up login's host and port at this server, and the context is then
            // switched to that login.
            TestHost.set("host", "127.0.0.1", "BANK_LOGIN", "hang-up");
            TestHost.set("port", String.valueOf(hangUp.getLocalPort()), "BANK_LOGIN", "hang-up");
            List<NotePayableInfo> infos = Arrays.asList(payable("PU", "1", "P-U", "500.00", "remit_register"));
            STORE.save(infos);
            EBContext context = DemoBank.context("notePayable");
            context.setBankLoginID("hang-up");
            submit(infos, context);
        }
        // Because the request had already gone out when the exchange failed, the record is marked
        // UNKNOWN with a message asking to synchronise the result.
        assertEquals(PaymentState.UNKNOWN.getId(), stored("PU", "1").getStatus());
        assertEquals("请求发送时异常，结果未知，请同步结果。", stored("PU", "1").getStatusMsg());
    }
}

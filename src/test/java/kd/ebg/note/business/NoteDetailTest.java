/*
 * Tests the demo bank's note-detail query against the test host's bank ledger, which is seeded
 * once with five notes for one account. It checks that paging collects every note over several
 * requests and that turning paging off sends a single request. It also checks that a bank fail
 * code surfaces as a service exception and that ParseNoteUtil.parseSide maps reply elements
 * through a codeless mapping. It finishes by converting a detail into a map.
 */
package kd.ebg.note.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.ObjectToMap.BussinessToMap;
import kd.ebg.note.business.ParserUtil.ParseNoteUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.example.DemoBank;
import kd.ebg.note.example.ExampleMain;
import org.junit.BeforeClass;
import org.junit.Test;

public class NoteDetailTest {
    private static final String ACC_NO = "6222000033334444";

    @BeforeClass
    public static void fiveNotesOfTheAccount() {
        // Seeds notes D-1 to D-5 into the bank ledger once for the whole class, each tied to
        // ACC_NO.
        for (int i = 1; i <= 5; i++) {
            Map<String, String> note = ExampleMain.heldNote("D-" + i);
            note.put("accNo", ACC_NO);
            TestHost.BANK.ledger.put("D-" + i, note);
        }
    }

    /**
     * Builds a queryNoteDetail context carrying the given mapping, which may be null, and reloads
     * parameters. It then looks up the demo bank's detail implementation and runs it on a request
     * for the account.
     */
    private static List<Detail> query(String accNo, CodeLess codeLess) {
        DemoBank.context("queryNoteDetail").setCodeLess(codeLess);
        EBContext.initParameter();
        return BankBundleManager.getInstance().getImpl(DemoBank.BANK_VERSION, AbstractNoteDetailImpl.class, new NoteDetailRequest())
                .doBiz(ExampleMain.detailRequest(accNo));
    }

    @Test
    public void allPagesAreCollectedAndMirroredFieldsFilled() {
        // The bank's request counter is read before and after, so three requests for five notes
        // shows the query kept following pages to the end.
        int before = TestHost.BANK.requests.get();
        List<Detail> details = query(ACC_NO, null);
        assertEquals(3, TestHost.BANK.requests.get() - before);
        assertEquals(5, details.size());
        assertEquals("D-5", details.get(4).getNoteNo());
        // Holder account number and ECDS flag are filled on each detail even though the query
        // returned notes, not those fields directly.
        assertEquals(ACC_NO, details.get(0).getHolderAccNo());
        assertEquals("0", details.get(0).getIsNewECDS());
    }

    @Test
    public void pagingOffSendsOnce() {
        CodeLess unpaged = new CodeLess();
        // Copies the registered mapping's code path, repeat path and parameters, changing only
        // needPage, so the drop to one request comes from the paging switch alone.
        CodeLess paged = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(DemoBank.BANK_VERSION, "queryNoteDetail", "queryNoteDetail");
        unpaged.setCodePath(paged.getCodePath());
        unpaged.setRepeatPath(paged.getRepeatPath());
        unpaged.setNeedParam(paged.getNeedParam());
        unpaged.setNeedPage(false);
        int before = TestHost.BANK.requests.get();
        assertEquals(5, query(ACC_NO, unpaged).size());
        assertEquals(1, TestHost.BANK.requests.get() - before);
    }

    @Test
    public void bankFailCodeEndsInServiceExceptionWithCodeAndMessage() {
        // A null account makes the bank answer with its fail code; the exception message joins the
        // code and message with a comma.
        EBServiceException e = assertThrows(EBServiceException.class, () -> query(null, null));
        assertTrue(e.getMessage(), e.getMessage().contains("E001,the account is missing"));
    }

    @Test
    public void sidesAreParsedThroughTheMappingAndADetailBecomesAMap() throws Exception {
        CodeLess codeLess = new CodeLess();
        // The mapping reads the code and message from the reply head, treats only E1 as failure,
        // takes one side per repeated side element, and maps three fields from the elements from,
        // toBank and date.
        codeLess.setCodePath("response/head/code");
        codeLess.setMsgPath("response/head/msg");
        codeLess.setFailCodes(Arrays.asList("E1"));
        codeLess.setRepeatPath("response/body/side");
        codeLess.getNeedParam().put("initiatorName", "from");
        codeLess.getNeedParam().put("opponentBankCnaps", "toBank");
        codeLess.getNeedParam().put("signDate", "date");
        DemoBank.context("queryNoteSides").setCodeLess(codeLess);
        String answer = "<response><head><code>0</code></head><body><side><from>A Co.</from><toBank>102100099996</toBank><date>20261201</date></side>"
                + "<side><from>B Co.</from></side></body></response>";
        List<NoteSidesInfo> sides = ParseNoteUtil.parseSide(new Detail(), answer);
        assertEquals(2, sides.size());
        // The toBank value mapped to opponentBankCnaps is read back through getOpponentORG.
        assertEquals(Arrays.asList("A Co.", "102100099996", "20261201"), Arrays.asList(sides.get(0).getInitiatorName(), sides.get(0).getOpponentORG(), sides.get(0).getSignDate()));
        // A side lacking a mapped element leaves that field null rather than failing.
        assertEquals(null, sides.get(1).getOpponentORG());
        // A successful reply with an empty body yields an empty list, while the E1 code and
        // non-XML input both throw.
        assertTrue(ParseNoteUtil.parseSide(new Detail(), "<response><head><code>0</code></head><body/></response>").isEmpty());
        assertThrows(EBServiceException.class, () -> ParseNoteUtil.parseSide(new Detail(), "<response><head><code>E1</code></head></response>"));
        assertThrows(EBServiceException.class, () -> ParseNoteUtil.parseSide(new Detail(), "not xml"));

        Detail detail = new Detail();
        detail.setNoteNo("D-1");
        detail.setAmount("10.00");
        Map<String, String> map = BussinessToMap.getMapSide(detail, "yyyyMMdd");
        assertEquals("D-1", map.get("noteNo"));
        assertEquals("10.00", map.get("amount"));
    }
}

/*
 * Tests the module's helper utilities with fixed inputs. It covers same-bank detection by
 * keywords, amount and number checks, and range-number padding. It also covers mapping old note
 * and circulation states to payment states, page counts, conversion of note objects to string
 * maps, and the state code enums. Only the same-bank test changes host settings.
 */
package kd.ebg.note.business;

import static kd.ebg.note.example.ExampleMain.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.note.business.ObjectToMap.BussinessToMap;
import kd.ebg.note.business.constans.NoteCirculationState;
import kd.ebg.note.business.constans.NoteState;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.util.PageUtil;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.util.CheckUtil;
import kd.ebg.note.business.util.NoteRngNoUtils;
import kd.ebg.note.business.util.NoteStatusUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.example.DemoBank;
import kd.ebg.note.example.ExampleMain;
import org.junit.Test;

public class HelpersTest {

    @Test
    public void sameBankTakesKeywordsFromCacheThenDatabaseThenPlugin() {
        // Stores two comma-separated keywords for HARBOUR. A name containing one of them gives
        // "1", an unrelated name gives "0", and an empty name also gives "0".
        TestHost.set("keywords", "Harbour Bank,HBK", "BANK_KEYWORDS", "HARBOUR");
        assertEquals("1", SameBankUtil.isSameBank("HARBOUR", "HBK Shanghai Branch"));
        assertEquals(Arrays.asList("Harbour Bank", "HBK"), BankBundleManager.getInstance().getKeyWords("HARBOUR"));
        assertEquals("0", SameBankUtil.isSameBank("HARBOUR", "Other Bank"));
        assertEquals("1", SameBankUtil.isSameBank("HARBOUR", "Harbour"));
        assertEquals("0", SameBankUtil.isSameBank("HARBOUR", ""));
        // No keyword setting is made for the demo bank, yet its keywords must still come back as
        // the two shown and match a Chinese branch name.
        String demo = DemoBank.BANK_VERSION;
        assertEquals("1", SameBankUtil.isSameBank(demo, "演示银行北京分行"));
        assertEquals(Arrays.asList("演示银行", "DEMO BANK"), BankBundleManager.getInstance().getKeyWords(demo));
    }

    @Test
    public void checksOfAmountsAndNumbers() {
        // Surrounding spaces are trimmed, and an amount needs exactly two decimal places. So 12.5,
        // 12.345 and 12 all fail precheck, as do empty, null and non-digit input.
        assertEquals(new BigDecimal("12.50"), CheckUtil.checkBigDecimal(" 12.50 ", "amount"));
        for (String bad : new String[]{"12.5", "12.345", "12", "", null, "1a.00"}) {
            assertThrows(bad, EBPreCheckException.class, () -> CheckUtil.checkBigDecimal(bad, "amount"));
        }
        // A number may contain a single hyphen between parts, but not a doubled hyphen or a
        // leading one.
        assertTrue(CheckUtil.checkNumber("AB-12"));
        assertFalse(CheckUtil.checkNumber("AB--12"));
        assertFalse(CheckUtil.checkNumber("-AB"));
    }

    @Test
    public void rangeNumbersArePaddedToTwelve() {
        // Numbers are left-padded with zeros to twelve digits; an empty input gives "0".
        assertEquals("000000000001", NoteRngNoUtils.getForMatBillNoRng("1"));
        assertEquals("0", NoteRngNoUtils.getForMatBillNoRng(""));
        assertEquals("", NoteRngNoUtils.getResponseNo(""));
        assertEquals("0", NoteRngNoUtils.getResponseNo("0"));
        // Two comma-separated parts are each padded to twelve, while three parts come back
        // unchanged.
        assertEquals("000000000001,000000000500", NoteRngNoUtils.getResponseNoRange("1,500"));
        assertEquals("1,2,3", NoteRngNoUtils.getResponseNoRange("1,2,3"));
        // Seven zeros pad the two Chinese characters to a width of 11, so each of those characters
        // counts as two.
        assertEquals("0000000票据", NoteRngNoUtils.formatLen("票据", 11));
    }

    /**
     * Builds a payable note with the given note status, circulation status and payment state.
     */
    private static NotePayableInfo note(String noteStatus, String cirStatus, PaymentState state) {
        NotePayableInfo info = payable("NS", "1", "N", "1.00", "remit_register");
        info.setNoteStatus(noteStatus);
        info.setCirStatus(cirStatus);
        info.setStatus(state.getId());
        return info;
    }

    @Test
    public void oldNoteStatesBecomePaymentStatesByStage() {
        // The third and fifth notes share CS02 but differ in circulation status and prior state.
        // Identical note and circulation codes also give 3 or 5 depending on whether the prior
        // state was UNKNOWN or FAIL, so the mapping reads the record's current state too.
        List<NotePayableInfo> infos = Arrays.asList(note("CS04", "TF0501", PaymentState.SUBMITED), note("CS01", "TF0101", PaymentState.SUBMITED),
                note("CS02", "TF0101", PaymentState.SUBMITED), note("CS03", "TF0301", PaymentState.SUBMITED),
                note("CS02", "TF0302", PaymentState.UNKNOWN), note("CS02", "TF0302", PaymentState.FAIL), note("CS02", "", PaymentState.UNKNOWN));
        NoteStatusUtils.parseOldNoteStatus(infos, null);
        int[] expected = {4, 4, 3, 4, 3, 5, 6};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("note " + i, expected[i], infos.get(i).getStatus());
        }
        assertEquals("出票已完成", infos.get(0).getStatusMsg());
        List<NotePayableInfo> stageTwo = Arrays.asList(note("CS01", "TF0101", PaymentState.SUBMITED), note("CS02", "TF0101", PaymentState.SUBMITED));
        // At stage "2", CS01 stays submitted while CS02 with TF0101 becomes success, whereas
        // without a stage the same pair gave 3.
        NoteStatusUtils.parseOldNoteStatus(stageTwo, "2");
        assertEquals(PaymentState.SUBMITED.getId(), stageTwo.get(0).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), stageTwo.get(1).getStatus());
    }

    @Test
    public void totalPageRoundsUp() {
        // Page counts round up: 25 records at 10 per page make 3, and 20 make exactly 2. Empty or
        // non-numeric totals give "0".
        assertEquals("3", PageUtil.totalPage("25", 10));
        assertEquals("2", PageUtil.totalPage("20", 10));
        assertEquals("0", PageUtil.totalPage("", 10));
        assertEquals("0", PageUtil.totalPage("x", 10));
    }

    @Test
    public void notesBecomeStringMapsWithDatesByPattern() {
        NotePayableInfo payable = payable("M", "1", "N-M", "12.30", "remit_register");
        // The time of day is dropped because the date-time is formatted with the date-only
        // pattern.
        payable.setPayFinishTime(LocalDateTime.of(2026, 12, 18, 9, 30));
        Map<String, String> map = BussinessToMap.getMapListPayable(Arrays.asList(payable), "yyyy-MM-dd").get(0);
        assertEquals("12.30", map.get("amount"));
        assertEquals("2027-06-18", map.get("dueDate"));
        assertEquals("2026-12-18", map.get("payFinishTime"));
        // The payment state id appears in the map as its decimal string.
        assertEquals("1", map.get("status"));
        assertEquals("N-R", BussinessToMap.getMapListReceivable(Arrays.asList(ExampleMain.receivable("M", "1", "N-R", PaymentState.SUBMITED, "B")), "yyyyMMdd").get(0).get("noteNo"));
        BankNoteInfoBody body = new BankNoteInfoBody();
        // Set only to show that body-level fields are left out of the per-detail maps.
        body.setBatchSeqId("not a detail field");
        body.setDetails(Arrays.asList(ExampleMain.noteInfoDetail("I", "1.00", "2027-01-02")));
        List<Map<String, String>> info = BussinessToMap.getMapNoteInfo(body, "yyyyMMdd");
        assertEquals("20270102", info.get(0).get("dueDate"));
        assertFalse(info.get(0).containsKey("batchSeqId"));
        BankNoteDetailRequestBody query = new BankNoteDetailRequestBody();
        query.setStartDate(LocalDate.of(2026, 1, 2));
        // A LocalDate on the query body follows the pattern too: 2 January 2026 becomes 20260102.
        assertEquals("20260102", BussinessToMap.getMapNoteDetail(query, "yyyyMMdd").get("startDate"));
    }

    @Test
    public void stateCodes() {
        // NoteState codes come out in declaration order, CS01 through CS06.
        assertEquals(Arrays.asList("CS01", "CS02", "CS03", "CS04", "CS05", "CS06"),
                Arrays.stream(NoteState.values()).map(NoteState::getCode).collect(java.util.stream.Collectors.toList()));
        assertEquals("TF0101", NoteCirculationState.NOTE_TO_RECEIVE.getCode());
        assertEquals("TF0305", NoteCirculationState.NOTE_REDEEMED.getCode());
        assertEquals("TF0402", NoteCirculationState.NOTE_IN_PURSUIT.getCode());
    }
}

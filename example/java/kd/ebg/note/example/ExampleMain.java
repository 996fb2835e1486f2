/*
 * Runs each note flow once against a BankServer and prints the outcome. main starts the server,
 * installs the demo bank at the port it returns, and runs noteInfo, notePayable, noteReceivable,
 * noteDetail, noteStatusUpdate and fileUpload in that order, stopping the server in a finally
 * block. The flows share state through the host's services: notePayable saves the PB1 records that
 * noteStatusUpdate later changes and rereads, and noteReceivable saves the RB1 records that the
 * status update also targets. Each flow builds a fresh EBContext through DemoBank.context before
 * it calls framework code.
 */
package kd.ebg.note.example;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.note.business.fileupload.FileServerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.notePayable.BankNotePayableTask;
import kd.ebg.note.business.notePayable.atomic.INotePayablePretreat;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.util.QueryNoteReceivableUtil;
import kd.ebg.note.business.noteUpdateStatus.NoteStatusUpdateMethod;
import kd.ebg.note.business.noteinfo.QueryNoteInfoMethod;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.noteinfo.DetailResponseBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusDetail;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.BaseNoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import standin.BankServer;
import standin.OpenApiServer;

/**
 * Does the host's part: starts the stand-in bank, sets the demo bank up, runs each flow once and prints what came back.
 */
public class ExampleMain {
    /**
     * Shared properties repository; fileUpload and openApi write the open API switch and settings
     * into it.
     */
    private static final ObjectPropertiesRepository PROPERTIES = ObjectPropertiesRepository.getInstance();

    public static void main(String[] args) throws Exception {
        BankServer bank = new BankServer(2);
        // start gives back the port, which install stores as the port property under the demo
        // login next to host 127.0.0.1.
        BankAcnt acnt = DemoBank.install("127.0.0.1", bank.start());
        try {
            // Order matters here, because noteStatusUpdate acts on payable and receivable records
            // saved by the earlier flows.
            noteInfo();
            notePayable();
            noteReceivable(acnt);
            noteDetail(bank);
            noteStatusUpdate();
            fileUpload();
        } finally {
            // The server is stopped even when a flow throws.
            bank.stop();
        }
    }

    /**
     * Sends three notes for a discount trial through QueryNoteInfoMethod. It prints the interest
     * days, adjusted days, interest and discount amount found on each returned detail.
     */
    private static void noteInfo() throws Exception {
        System.out.println("== note info query (discount trial)");
        NoteInfoRequest request = new NoteInfoRequest();
        request.setHeader(header("queryNoteInfo"));
        DetailResponseBody body = new DetailResponseBody();
        // The total count is set to the number of details that follow.
        body.setTotalCount(3);
        body.setBatchSeqId("INFO-1");
        body.setDetails(Arrays.asList(noteInfoDetail("N1001", "100000.00", "2027-03-20"),
                noteInfoDetail("N1002", "250000.00", "2027-06-19"), noteInfoDetail("N1003", "80000.00", "2027-01-18")));
        request.setBody(body);
        for (NoteInfoDetail d : new QueryNoteInfoMethod().executeClientRequest(request, DemoBank.context("queryNoteInfo")).getBody().getDetails()) {
            System.out.printf("%s amount %s due %s: interest days %s, adjusted %s, interest %s, discount amount %s%n",
                    d.getNoteNo(), d.getAmount(), d.getDueDate(), d.getIntDays(), d.getIntDaysAdjust(), d.getRecInt(), d.getDiscountAmount());
        }
    }

    /**
     * Builds one trial detail with a fixed discount date and a rate of 1.80. The amount is parsed
     * as a BigDecimal and the due date as an ISO yyyy-MM-dd string; a malformed amount or date
     * throws.
     */
    public static NoteInfoDetail noteInfoDetail(String noteNo, String amount, String dueDate) {
        NoteInfoDetail detail = new NoteInfoDetail();
        detail.setNoteNo(noteNo);
        detail.setAmount(new BigDecimal(amount));
        detail.setDiscountDate(LocalDate.of(2026, 12, 18));
        detail.setDueDate(LocalDate.parse(dueDate));
        detail.setRate(new BigDecimal("1.80"));
        return detail;
    }

    /**
     * Submits register batch PB1 with three details, the third with a zero amount. It then submits
     * accept batch PB2, which reuses note N2001.
     */
    private static void notePayable() {
        System.out.println("== payable notes: pretreatment and submission");
        List<NotePayableInfo> register = Arrays.asList(payable("PB1", "1", "N2001", "50000.00", "remit_register"),
                payable("PB1", "2", "N2002", "80000.00", "remit_register"), payable("PB1", "3", "N2003", "0.00", "remit_register"));
        submit(register);
        submit(Arrays.asList(payable("PB2", "1", "N2001", "50000.00", "remit_accept")));
    }

    /**
     * Builds a payable record in PACKAGED state through record, with fixed issue date, due date
     * and payee. subBizType names the business, such as remit_register.
     */
    public static NotePayableInfo payable(String batch, String detail, String noteNo, String amount, String subBizType) {
        NotePayableInfo info = record(new NotePayableInfo(), batch, detail, noteNo, amount, PaymentState.PACKAGED);
        info.setSubBizType(subBizType);
        info.setIssueDate(LocalDate.of(2026, 12, 18));
        info.setDueDate(LocalDate.of(2027, 6, 18));
        info.setPayeeAccNo("6228000099998888");
        info.setPayeeAccName("Supplier Ltd.");
        return info;
    }

    /**
     * Pretreats the records, saves them, sends them as one bank request, then prints each record
     * as read back from the service.
     */
    private static void submit(List<NotePayableInfo> infos) {
        EBContext context = DemoBank.context("notePayable");
        // The pretreat plug-in is chosen for the demo bank version using the first record, so the
        // list must not be empty.
        INotePayablePretreat pretreat = BankBundleManager.getInstance().getImpl(DemoBank.BANK_VERSION, INotePayablePretreat.class, infos.get(0));
        infos.forEach(pretreat::completeBusiImplInfo);
        // Only the first record's plug-in class, package key and query class are printed after
        // pretreatment.
        System.out.printf("pretreated %s: plug-in %s, package key %s, query class %s%n", infos.get(0).getSubBizType(),
                infos.get(0).getImplClassName(), infos.get(0).getPackageKey(), infos.get(0).getQueryImplClassName());
        // Records are saved before the task runs so that the task and the later reread work on
        // stored rows.
        NotePayableInfoService.getInstance().save(infos);
        BankNotePayableRequest request = new BankNotePayableRequest();
        request.setHeader(new BankHeader());
        request.getHeader().setAcnt(context.getBankAcnt());
        request.setNotePayableInfoList(infos);
        // The bank batch id of the whole request is taken from the first record.
        request.setBankBatchSeqID(infos.get(0).getBatchSeqId());
        new BankNotePayableTask(request, context).doBiz();
        // Each record is reread by batch and detail id, and the first match is printed, so the
        // output shows what the task stored.
        infos.forEach(i -> print(NotePayableInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID(i.getBatchSeqId(), i.getDetailSeqId()).get(0)));
    }

    /**
     * Saves four receivable records spread over bank batches BB1 and BB2, groups them with
     * setOfPay, and starts the grouped queries asynchronously. It waits on the query pool before
     * rereading and printing each record.
     */
    private static void noteReceivable(BankAcnt acnt) throws Exception {
        System.out.println("== receivable notes: result query");
        List<NoteReceivableInfo> records = Arrays.asList(receivable("RB1", "1", "N2001", PaymentState.SUBMITED, "BB1"),
                receivable("RB1", "2", "N2002", PaymentState.SUBMITED, "BB1"), receivable("RB1", "3", "N2009", PaymentState.SUCCESS, "BB1"),
                receivable("RB2", "1", "N9999", PaymentState.UNKNOWN, "BB2"));
        NoteReceivableInfoService.getInstance().save(records);
        Set<List<NoteReceivableInfo>> groups = QueryNoteReceivableUtil.setOfPay(records);
        System.out.println("groups to query: " + groups.size());
        EBRequest request = new EBRequest();
        request.setHeader(header("queryNoteReceivable"));
        // Only the thread binding is needed here; the returned context is not kept.
        DemoBank.context("queryNoteReceivable");
        QueryNoteReceivableUtil.async(groups, request, acnt, "queryNoteReceivable");
        // A no-op task is submitted to the query pool for this customer and login and waited on.
        // The records are reread only after the pool has reached that task.
        EBThreadPools.getQueryNoteReceivable(DemoBank.CUSTOMER, DemoBank.BANK_LOGIN).submit(() -> null).get();
        records.forEach(r -> print(NoteReceivableInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID(r.getBatchSeqId(), r.getDetailSeqId()).get(0)));
    }

    /**
     * Builds a remit_receive record of 50000.00 within a total of 150000.00. The bank batch id set
     * here replaces the one record copied from batch, so RB1 records carry BB1.
     */
    public static NoteReceivableInfo receivable(String batch, String detail, String noteNo, PaymentState state, String bankBatch) {
        NoteReceivableInfo info = record(new NoteReceivableInfo(), batch, detail, noteNo, "50000.00", state);
        info.setBankBatchSeqId(bankBatch);
        info.setTotalAmount(new BigDecimal("150000.00"));
        info.setSubBizType("remit_receive");
        return info;
    }

    /**
     * Puts three held notes on the bank's ledger, runs the detail plug-in for the account over one
     * month, and prints the details. doBiz makes one exchange per page, so the growth of
     * bank.requests is the page count printed.
     */
    private static void noteDetail(BankServer bank) {
        System.out.println("== note detail query (paged)");
        for (String noteNo : new String[]{"N3001", "N3002", "N3003"}) {
            bank.ledger.put(noteNo, heldNote(noteNo));
        }
        DemoBank.context("queryNoteDetail");
        EBContext.initParameter();
        // The plug-in is looked up for the demo bank version with an empty NoteDetailRequest.
        AbstractNoteDetailImpl impl = BankBundleManager.getInstance().getImpl(DemoBank.BANK_VERSION, AbstractNoteDetailImpl.class, new NoteDetailRequest());
        int before = bank.requests.get();
        List<Detail> details = impl.doBiz(detailRequest(DemoBank.ACC_NO));
        System.out.printf("%d details over %d pages%n", details.size(), bank.requests.get() - before);
        details.forEach(d -> System.out.printf("%s amount %s due %s state %s/%s holder account %s%n",
                d.getNoteNo(), d.getAmount(), d.getDueDate(), d.getNoteStatus(), d.getCirStatus(), d.getHolderAccNo()));
    }

    /**
     * One ledger entry keyed by field name. Every note gets the same amount, account, states and
     * dates, and the dates are in yyyyMMdd form.
     */
    public static Map<String, String> heldNote(String noteNo) {
        Map<String, String> note = new LinkedHashMap<>();
        note.put("billNo", noteNo);
        note.put("amount", "30000.00");
        note.put("accNo", DemoBank.ACC_NO);
        note.put("issueDate", "20261201");
        note.put("dueDate", "20270601");
        note.put("noteStatus", "CS03");
        note.put("cirStatus", "TF0301");
        return note;
    }

    /**
     * The body asks for the given account over one calendar month; the header is left empty.
     */
    public static BankNoteDetailRequest detailRequest(String accNo) {
        BankNoteDetailRequest request = new BankNoteDetailRequest();
        request.setHeader(new BankHeader());
        request.setBody(new BankNoteDetailRequestBody());
        request.getBody().setAccNo(accNo);
        request.getBody().setStartDate(LocalDate.of(2026, 12, 1));
        request.getBody().setEndDate(LocalDate.of(2026, 12, 31));
        return request;
    }

    /**
     * Sends two manual changes, one to payable PB1/1 and one to receivable RB1/2, and prints the
     * result of each detail. It then tries PB1/2 with an empty reason, printing the message if
     * IllegalArgumentException comes back, and rereads PB1/2 either way.
     */
    private static void noteStatusUpdate() throws Exception {
        System.out.println("== note status update");
        NoteStatusUpdateRequest request = statusUpdate(statusDetail("PB1", "1", 12, "confirmed with the bank by phone"),
                statusDetail("RB1", "2", 13, "the counterparty withdrew"));
        for (NoteStatusDetail d : new NoteStatusUpdateMethod().executeClientRequest(request, DemoBank.context("noteStatusUpdate")).getBody().getDetails()) {
            System.out.printf("%s/%s -> %s, %s: %s%n", d.getBatchSeqID(), d.getDetailSeqID(), d.getUpdateStatus(), d.getEbStatus(), d.getEbStatusMsg());
        }
        try {
            new NoteStatusUpdateMethod().executeClientRequest(statusUpdate(statusDetail("PB1", "2", 12, "")), DemoBank.context("noteStatusUpdate"));
        } catch (IllegalArgumentException e) {
            System.out.println("refused: " + e.getMessage());
        }
        print(NotePayableInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("PB1", "2").get(0));
    }

    /**
     * The total count equals the number of details passed; for example, it is 2 for the first call
     * in noteStatusUpdate.
     */
    public static NoteStatusUpdateRequest statusUpdate(NoteStatusDetail... details) {
        NoteStatusUpdateRequest request = new NoteStatusUpdateRequest();
        request.setHeader(header("noteStatusUpdate"));
        request.setBody(new NoteStatusUpdateRequest.Body());
        request.getBody().setTotalcount(details.length);
        request.getBody().setDetails(Arrays.asList(details));
        return request;
    }

    /**
     * One change request: the target record's batch and detail ids, the status code to set, and
     * the reason.
     */
    public static NoteStatusDetail statusDetail(String batch, String detail, int status, String reason) {
        NoteStatusDetail d = new NoteStatusDetail();
        d.setBatchSeqID(batch);
        d.setDetailSeqID(detail);
        d.setModifyStatus(status);
        d.setUpdateReason(reason);
        return d;
    }

    /**
     * Starts an OpenApiServer inside a temp folder, saves its settings, points the attachment.root
     * system property into the same folder, and writes two small files. It then uploads them with
     * isUseOpenApi set to true and then false, uploading the first file a second time under the
     * same name in each round.
     */
    private static void fileUpload() throws Exception {
        System.out.println("== file upload");
        File folder = Files.createTempDirectory("note-upload").toFile();
        OpenApiServer api = new OpenApiServer(new File(folder, "openapi"));
        openApi(api.start());
        System.setProperty("attachment.root", new File(folder, "attachments").getPath());
        File a = write(folder, "receipt-a.txt", "receipt A");
        File b = write(folder, "receipt-b.txt", "receipt B");
        try {
            for (String useOpenApi : new String[]{"true", "false"}) {
                // Each round saves the switch first, then binds a new context and calls
                // initParameter before uploading.
                PROPERTIES.save(new ObjectProperties("isUseOpenApi", useOpenApi, "receipt", "common_business"));
                DemoBank.context("fileUpload");
                EBContext.initParameter();
                System.out.println("open API " + useOpenApi + ": " + FileServerUtil.uploadFile(a.getPath(), a.getName()));
                System.out.println("open API " + useOpenApi + ": " + FileServerUtil.uploadFile(b.getPath(), b.getName()));
                System.out.println("open API " + useOpenApi + ", same name again: " + FileServerUtil.uploadFile(a.getPath(), a.getName()));
            }
        } finally {
            api.stop();
        }
    }

    /**
     * Saves url, appId, appSecuret, accountId and user under the demo login. The url is the
     * loopback address at the given port, ending in a slash.
     */
    public static void openApi(int port) {
        for (String[] p : new String[][]{{"url", "http://127.0.0.1:" + port + "/"}, {"appId", "demo-app"}, {"appSecuret", "demo-secret"},
                {"accountId", "demo-account"}, {"user", "demo-user"}}) {
            PROPERTIES.save(new ObjectProperties(p[0], p[1], "BANK_LOGIN", DemoBank.BANK_LOGIN));
        }
    }

    /**
     * Writes the text as UTF-8, creating the file or overwriting one of the same name, and returns
     * it.
     */
    public static File write(File folder, String name, String text) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Header for the demo customer. The request sequence id is bizType plus nanoTime, the log id
     * is bizType plus -log, and extData is a fixed JSON object.
     */
    public static EBRequest.Header header(String bizType) {
        EBRequest.Header header = new EBRequest.Header();
        header.setCustomId(DemoBank.CUSTOMER);
        header.setBizType(bizType);
        header.setRequestSeqID(bizType + System.nanoTime());
        header.setLogBizSeqID(bizType + "-log");
        header.setExtData("{\"loggerBankNo\":\"demo\"}");
        return header;
    }

    /**
     * Fills the fields all demo note records share and returns the same object so callers can keep
     * setting it. The bank batch id starts equal to the batch, the amount is parsed from the
     * string, and the status comes from the state's id and English name.
     */
    private static <T extends BaseNoteInfo> T record(T info, String batch, String detail, String noteNo, String amount, PaymentState state) {
        info.setCustomID(DemoBank.CUSTOMER);
        info.setBankVersionID(DemoBank.BANK_VERSION);
        info.setBankLoginID(DemoBank.BANK_LOGIN);
        info.setAccNo(DemoBank.ACC_NO);
        info.setBatchSeqId(batch);
        info.setDetailSeqId(detail);
        info.setBankBatchSeqId(batch);
        info.setBizType("note");
        info.setNoteNo(noteNo);
        info.setAmount(new BigDecimal(amount));
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        return info;
    }

    /**
     * Unset values print as null, because %s formats a null argument that way.
     */
    private static void print(BaseNoteInfo info) {
        System.out.printf("%s/%s note %s: %s (%s) bank %s %s, note state %s/%s%n", info.getBatchSeqId(), info.getDetailSeqId(), info.getNoteNo(),
                info.getStatusName(), info.getStatusMsg(), info.getBankStatus(), info.getBankMsg(), info.getNoteStatus(), info.getCirStatus());
    }
}

/*
 * Runs a note-information query against the bank. After a permission check, it picks the
 * bank-specific INoteInfo implementation for the context's bank version. It splits the request's
 * details into batches of that implementation's batch size and sends one bank request per batch
 * while holding FEP access. Details returned by all batches are joined in batch order, while the
 * reply's total count, new-ECDS flag and batch sequence id come from the last batch's response.
 * Any failure during the bank calls is logged and rethrown as a pre-check exception, and FEP
 * access is released on every path through the try.
 */
package kd.ebg.note.business.noteinfo;

import com.google.common.collect.Lists;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.business.noteinfo.atomic.INoteInfo;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.noteinfo.DetailResponseBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoResponse;
import kd.ebg.note.common.framework.frame.BankBundleManager;

import org.slf4j.MDC;

public class QueryNoteInfoMethod implements EBServiceMethod<NoteInfoRequest, NoteInfoResponse> {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QueryNoteInfoMethod.class);

    @Override
    public NoteInfoResponse executeClientRequest(NoteInfoRequest request, EBContext ebContext) throws MalformedURLException {
        AccessUtils.checkQueryAllowed(ebContext);//查询权限控制

        EBContext.initParameter();// 初始化参数
        FEPAccess fepAccess = null;
        INoteInfo noteInfo = BankBundleManager.getInstance().getImpl(EBContext.getContext().getBankAcnt().getBankVersionId(), INoteInfo.class, request);

        // Lists.partition needs a positive size and throws otherwise, before the try block, so FEP
        // access is never taken. With 5 details and size 2 it yields views of 2, 2 and 1 details,
        // which means three bank calls.
        int size = noteInfo.getBatchSize();
        List<NoteInfoDetail> list = request.getBody().getDetails();
        List<List<NoteInfoDetail>> partition = Lists.partition(list, size);
        List<NoteInfoDetail> responseList = new ArrayList<>();
        // Stays null when the details list is empty, because partition then yields no batches; the
        // check after the try turns that into a pre-check exception.
        EBBankNoteInfoResponse response = null;
        try {
            // Log lines written during the bank calls are tagged as bank traffic; the catch and
            // finally blocks both switch the tag back to process.
            MDC.put("bussiness_type", "bussiness_bank");
            fepAccess = FEPAccessUtil.access(ebContext.getBankVersionID(), ebContext.getBankLoginID());
            for (List<NoteInfoDetail> noteInfoDetails : partition) {
                // Each call copies the same header and body fields from the whole client request,
                // and only the detail slice differs. The response variable is overwritten on each
                // pass, so only the last one reaches buildResponse.
                response = noteInfo.noteInfo(buildRequest(ebContext.getBankAcnt(), request, noteInfoDetails));
                responseList.addAll(response.getBody().getDetails());
            }
        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("查询过程发生异常。","QueryNoteInfoMethod_0", "ebg-note-business", new Object[0]), e);
        } finally {
            MDC.put("bussiness_type", "bussiness_process");
            // Also reached when FEPAccessUtil.access threw, in which case fepAccess is still null.
            FEPAccessUtil.release(fepAccess);
        }
        if (response != null) {
            return buildResponse(response, responseList);
        } else {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("查询过程发生异常。","QueryNoteInfoMethod_0", "ebg-note-business", new Object[0]));
        }
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryNoteInfo";
    }

    /**
     * Builds the bank request for one batch. Header fields come from the client request, and bank
     * version and login ids come from the bank account. totalCount is the whole client request's
     * total, not the size of this batch.
     */
    private BankNoteInfoRequest buildRequest(BankAcnt bankAcnt, NoteInfoRequest noteInfoRequest, List<NoteInfoDetail> infoDetails) {
        BankNoteInfoRequest request = new BankNoteInfoRequest();
        BankHeader header = new BankHeader();
        BankNoteInfoBody body = new BankNoteInfoBody();
        request.setHeader(header);
        request.setBody(body);

        header.setAcnt(bankAcnt);
        header.setBizType(noteInfoRequest.getHeader().getBizType());
        header.setSubBizType(noteInfoRequest.getHeader().getSubBizType());
        header.setClientName(noteInfoRequest.getHeader().getClientName());
        header.setClientVersion(noteInfoRequest.getHeader().getClientVersion());
        header.setExtData(noteInfoRequest.getHeader().getExtData());
        header.setBankVersionID(bankAcnt.getBankVersionId());
        header.setBankLoginID(bankAcnt.getBankLoginId());
        header.setBizSeqID(noteInfoRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(noteInfoRequest.getHeader().getCustomId());

        request.getBody().setTotalCount(noteInfoRequest.getBody().getTotalCount());
        request.getBody().setIsNewECDS(noteInfoRequest.getBody().getIsNewECDS());
        request.getBody().setBatchSeqId(noteInfoRequest.getBody().getBatchSeqId());
        request.getBody().setDetails(infoDetails);
        return request;
    }

    /**
     * Only the body is filled and the header stays unset; details are the merged list from every
     * batch.
     */
    private NoteInfoResponse buildResponse(EBBankNoteInfoResponse ebBankNoteInfoResponse, List<NoteInfoDetail> infoDetails) {
        NoteInfoResponse response = new NoteInfoResponse();
        DetailResponseBody body = new DetailResponseBody();
        response.setBody(body);

        body.setTotalCount(ebBankNoteInfoResponse.getBody().getTotalCount());
        body.setIsNewECDS(ebBankNoteInfoResponse.getBody().getIsNewECDS());
        body.setBatchSeqId(ebBankNoteInfoResponse.getBody().getBatchSeqId());
        body.setDetails(infoDetails);
        return response;
    }
}

/*
 * Handles a client request that manually sets the status of note payable or receivable detail
 * records and reports the outcome for each detail. Validation runs in full before any write:
 * access, request structure, each detail's target status and reason, and the existence of every
 * batch sequence ID. Any failure throws, and nothing is saved. Each detail is then matched in the
 * payable table first and the receivable table second; a single match has its old status backed up
 * and the new state saved, and the stored state is read back to set the detail's result. The
 * request body, with its details filled in, is returned as the response body.
 */
package kd.ebg.note.business.noteUpdateStatus;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusDetail;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateResponse;
import kd.ebg.note.common.entity.biz.status.EbStatus;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 票据修改状态
 */
public class NoteStatusUpdateMethod implements EBServiceMethod<NoteStatusUpdateRequest,NoteStatusUpdateResponse>{

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(NoteStatusUpdateMethod.class);
    @Override
    public NoteStatusUpdateResponse executeClientRequest(NoteStatusUpdateRequest request, EBContext context) throws MalformedURLException {
        AccessUtils.checkQueryAllowed(context);
        checkStructure(request);
        List<NoteStatusDetail> details = request.getBody().getDetails();
        // A set, so each distinct batch ID is checked once even when many details share it.
        Set<String> batchSeqIDs = new HashSet<>();
        details.forEach(detail -> {
            // Only modify status 12 or 13 is accepted, and PaymentState.getEnumById later maps it
            // to the state written. Another value or an empty reason throws
            // IllegalArgumentException and aborts the whole request before any record changes.
            Preconditions.checkArgument(detail.getModifyStatus() == 12 || detail.getModifyStatus() == 13, ResManager.loadKDString("修改状态枚举有误。", "NoteStatusUpdateMethod_0", "ebg-note-business"));
            Preconditions.checkArgument(!StrUtil.isEmpty(detail.getUpdateReason()), ResManager.loadKDString("修改理由不能为空。", "NoteStatusUpdateMethod_1", "ebg-note-business"));
            batchSeqIDs.add(detail.getBatchSeqID());
        });
        batchSeqIDs.forEach(id -> {
            checkBatchSeqIDUnique(id);
        });
        NotePayableInfoService payableInfoService = NotePayableInfoService.getInstance();
        NoteReceivableInfoService receivableInfoService = NoteReceivableInfoService.getInstance();
        // Every detail is looked up in both tables, and the payable match wins when both return
        // exactly one record.
        details.forEach(detail -> {
            List<NotePayableInfo> payableInfos = payableInfoService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
            List<NoteReceivableInfo> receivableInfos = receivableInfoService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
            if (payableInfos.size() == 1) {
                NotePayableInfo info = payableInfos.get(0);
                //修改状态，备份老状态
                info.setBakStatus(info.getStatus());
                info.setBakStatusMsg(info.getStatusMsg());
                //修改状态，记录新状态
                PaymentState state = PaymentState.getEnumById(detail.getModifyStatus());
                // Status ID, English name and Chinese message all come from the same PaymentState,
                // so the three fields stay consistent.
                info.setStatus(state.getId());
                info.setStatusName(state.getEnName());
                info.setStatusMsg(state.getCnName());
                // A save failure is recorded on the detail instead of thrown, so the remaining
                // details are still processed.
                try {
                    payableInfoService.save(payableInfos);
                    detail.setEbStatusMsg(ResManager.loadKDString("修改状态完成", "NoteStatusUpdateMethod_2", "ebg-note-business"));
                } catch (Exception e) {
                    detail.setUpdateStatus("BANK_FAIL");
                    detail.setEbStatusMsg(String.format(ResManager.loadKDString("状态修改失败：%s。", "NoteStatusUpdateMethod_12",
                            "ebg-note-business"), e.getMessage()));
                }
                //保存后再查询一次
                payableInfos = payableInfoService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
                // The result comes from the re-read record: updateStatus ends as BANK_SUCCESS when
                // the stored status equals the requested one and BANK_FAIL otherwise, replacing
                // any value set in the catch block, while the catch's message remains.
                info = payableInfos.get(0);
                PaymentState paymentState = PaymentState.getEnumById(info.getStatus());
                EbStatus status = EbStatus.convertBankState2EBG(paymentState);
                //回写明细状态
                detail.setEbStatus(status.getName());
                if (paymentState.getId() == detail.getModifyStatus()) {
                    detail.setUpdateStatus("BANK_SUCCESS");
                } else {
                    detail.setUpdateStatus("BANK_FAIL");
                }
            } else if (receivableInfos.size() == 1) {
                NoteReceivableInfo info = receivableInfos.get(0);
                //修改状态，备份老状态
                info.setBakStatus(info.getStatus());
                info.setBakStatusMsg(info.getStatusMsg());
                //修改状态，记录新状态
                PaymentState state = PaymentState.getEnumById(detail.getModifyStatus());
                info.setStatus(state.getId());
                info.setStatusName(state.getEnName());
                info.setStatusMsg(state.getCnName());
                try {
                    receivableInfoService.save(receivableInfos);
                    detail.setEbStatusMsg(ResManager.loadKDString("修改状态完成", "NoteStatusUpdateMethod_2", "ebg-note-business"));
                } catch (Exception e) {
                    detail.setUpdateStatus("BANK_FAIL");
                    detail.setEbStatusMsg(String.format(ResManager.loadKDString("状态修改失败：%s。", "NoteStatusUpdateMethod_12",
                            "ebg-note-business"), e.getMessage()));
                }
                //保存后再查询一次
                receivableInfos = receivableInfoService.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
                info = receivableInfos.get(0);
                PaymentState paymentState = PaymentState.getEnumById(info.getStatus());
                EbStatus status = EbStatus.convertBankState2EBG(paymentState);
                //回写明细状态
                detail.setEbStatus(status.getName());
                if (paymentState.getId() == detail.getModifyStatus()) {
                    detail.setUpdateStatus("BANK_SUCCESS");
                } else {
                    detail.setUpdateStatus("BANK_FAIL");
                }
            } else {
                detail.setEbStatusMsg(ResManager.loadKDString("查询出多条记录放弃更新操作。", "NoteStatusUpdateMethod_4", "ebg-note-business"));
                detail.setUpdateStatus("BANK_FAIL");
            }
        });

        // The details were updated in place, so the request body itself becomes the response body.
        NoteStatusUpdateResponse response = new NoteStatusUpdateResponse();
        request.getBody().setDetails(details);
        response.setBody(request.getBody());
        return response;
    }

    @Override
    public boolean needCheckAccNo() {
        return true;
    }

    @Override
    public String bizName() {
        return "noteStatusUpdate";
    }

    /**
     * Checks run in order (request, header, body, details list, then the declared total count
     * against the number of details), and the first failure throws IllegalArgumentException.
     * Example: totalcount 3 with two details fails the last check.
     */
    private void checkStructure(NoteStatusUpdateRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("请求对象不能为空。", "NoteStatusUpdateMethod_5", "ebg-note-business"));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), ResManager.loadKDString("请求头不能为空。", "NoteStatusUpdateMethod_6", "ebg-note-business"));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), ResManager.loadKDString("请填写请求 body。", "NoteStatusUpdateMethod_7", "ebg-note-business"));
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("修改明细不能为空。", "NoteStatusUpdateMethod_8", "ebg-note-business"));
                Preconditions.checkArgument(request.getBody().getTotalcount() == request.getBody().getDetails().size(),
                        ResManager.loadKDString("更新笔数与实际不符。", "NoteStatusUpdateMethod_9", "ebg-note-business"));
            }
        }
    }


    /**
     * Requires the ID to be non-blank (otherwise IllegalArgumentException) and to exist in at
     * least one table (otherwise IllegalStateException).
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次号不可为空。", "NoteStatusUpdateMethod_10", "ebg-note-business"));
        Preconditions.checkState(checkBatchId(batchSeqID), ResManager.loadKDString("批次序列号不存在。", "NoteStatusUpdateMethod_11",
                "ebg-note-business"));
    }

    /**
     * Queries the payable table first and the receivable table only when the payable table has no
     * such batch.
     */
    private Boolean checkBatchId(String batchSeqID) {
        boolean flag = NotePayableInfoService.getInstance().batchSeqIDExist(batchSeqID);
        if (!flag){
            flag = NoteReceivableInfoService.getInstance().batchSeqIDExist(batchSeqID);
        }
        return flag;
    }
}

/*
 * Runs one batch of payable notes against a bank plugin as a task. It claims the batch by moving
 * each row from PACKAGED to SUBMITTING in the database while holding a lock per bank version and
 * login. It then calls the plugin's pay and maps any error onto each row's payment state. Finally
 * it stamps the rows and saves them. The returned response carries the request header, the batch
 * ID and the resulting rows, or it is null when there was nothing to submit.
 */
package kd.ebg.note.business.notePayable;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.atomic.INotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.MDC;

/**
 * @description: 应付票据提交银行的任务，如果出现异常info中的错误信息就为结果信息
 */
public class BankNotePayableTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankNotePayableTask.class);
    private BankNotePayableRequest request;
    private EBContext context;

    public BankNotePayableTask(BankNotePayableRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        return submitNotePayable(request,context);
    }

    public EBBankNotePayableResponse submitNotePayable(BankNotePayableRequest request, EBContext context) {
        // The generated ID fills the header only when it has none, but the log line below always
        // prints this new value.
        String bizSeqID = Sequence.gen18Sequence();
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }

        context.setBizName("notePayable");
        // Clearing and rebuilding the MDC from this context keeps log fields from an earlier task
        // on the same thread out of this batch's logs.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        logger.infoIndex("开始进行应付票据业务处理,{}", bizSeqID);

        // The plugin and the error check below read EBContext.getContext(), so the context must be
        // bound to this thread before pay is called.
        EBContext.setContext(context);
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // An empty batch returns before any lock or database work, and nothing is saved.
        if(notePayableInfos.isEmpty()){
            return null;
        }

        NotePayableInfoService service = NotePayableInfoService.getInstance();
        // 银企互联的版本号
        String bankVersionID = context.getBankVersionID();
        // 插件的实现类
        String implClassName = notePayableInfos.get(0).getImplClassName();
        // 锁
        FEPAccess access = null;
        // 回参
        List<NotePayableInfo> result = new ArrayList<>(16);
        try {
            // 通过BankVersionID和ClassName去获取插件类的实现
            INotePayable payable = BankBundleManager.getInstance().getImplByClassName(bankVersionID, INotePayable.class, implClassName);
            logger.info("银行插件的实现类为：{}", payable.getClass());
            EBContext.initParameter();
            MDC.put("bussiness_type", "bussiness_bank");
            // 获取锁
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            // 乐观锁修改数据库的状态，返回更新成功的数据
            notePayableInfos = service.compareAndStateState(notePayableInfos, PaymentState.PACKAGED, PaymentState.SUBMITTING);
            if(Objects.isNull(notePayableInfos) || notePayableInfos.isEmpty()){
                logger.warn("状态修改为提交中失败，可能是其他节点处理过的.bankBatchSeqId:{}",request.getBankBatchSeqID());
                return null;
            }
            // The plugin is handed only the rows this node claimed.
            request.setNotePayableInfoList(notePayableInfos);

            // 开始提交信息
            EBBankNotePayableResponse response = payable.pay(request);
            // An exception recorded after sending takes priority over the returned response. A
            // lock-acquisition failure marks every row FAIL, because the request never reached the
            // bank. A connection or any other send-time error marks every row UNKNOWN, so the
            // result has to be synchronised later. Only the generic EBServiceException branch
            // passes the cause's message as the last argument.
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                logger.error("应付票据提交银行过程中出现异常", t);
                if (t instanceof EBServiceException) {
                    if ("ProxyCreateConnectionException".equals(((EBServiceException) t).getErrorCode())) {// 获取分布式锁异常
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.FAIL, ResManager.loadKDString("获取分布式锁异常，请重新发起交易。", "BankNotePayableTask_4", "ebg-note-business", new Object[0]),"","");
                    } else if ("ProxyConnectionException".equals(((EBServiceException) t).getErrorCode())) {// 链接异常
                        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNotePayableTask_5", "ebg-note-business", new Object[0]),"","");
                    } else {
                        if (t.getCause() != null) {
                            EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNotePayableTask_5", "ebg-note-business", new Object[0]),"",t.getCause().getMessage());
                        }else{
                            EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNotePayableTask_5", "ebg-note-business", new Object[0]),"","");
                        }
                    }
                    result = request.getNotePayableInfoList();
                } else {
                    EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常，结果未知，请同步结果。", "BankNotePayableTask_5", "ebg-note-business", new Object[0]),"","");
                    result = request.getNotePayableInfoList();
                }
            } else {
                // A null response or null detail list makes checkState throw
                // IllegalStateException. That exception is caught below and, not being an
                // EBServiceException, marks the rows UNKNOWN.
                Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空", "BankNotePayableTask_6", "ebg-note-business", new Object[0]));
                if (response != null) {
                    Preconditions.checkState(Objects.nonNull(response.getNotePayableInfos()), ResManager.loadKDString("返回的明细不能为空", "BankNotePayableTask_7", "ebg-note-business", new Object[0]));
                    result = response.getNotePayableInfos();
                }
            }
        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            logger.error("提交银行过程中出现异常，", e);
            String errorMsg = ResManager.loadKDString("提交银行过程中出现异常", "BankNotePayableTask_8", "ebg-note-business", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = errorMsg + "," + e.getMessage();
            }
            if (!StringUtils.isEmpty(errorMsg) && errorMsg.length() > 250) {
                errorMsg = errorMsg.substring(0, 250);
            }
            result = request.getNotePayableInfoList();
            if (e instanceof EBServiceException) {
                EBGNotePayableUtils.setPaymentState(result, PaymentState.FAIL, errorMsg,"","");
            } else {
                EBGNotePayableUtils.setPaymentState(result, PaymentState.UNKNOWN, errorMsg,"","");
            }
        } finally {
            // The lock is released on every path, including the early returns and the exception
            // paths.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }

        // 支付完成状态
        if (CollectionUtils.isNotEmpty(result)) {
            // Every non-null row gets finish and submit times. Rows still in SUBMITTING, meaning
            // the plugin set no other state, are moved to SUBMITED.
            result.forEach(e -> {
                if(e != null){
                    e.setPayFinishTime(LocalDateTime.now());
                    if (e.getStatus() == PaymentState.SUBMITTING.getId()) {
                        EBGNotePayableUtils.setPaymentState(e, PaymentState.SUBMITED,"", "", "");
                    }
                    e.setSubmitSuccessTime(LocalDateTime.now());
                }
            });
        }
        // 将支付的结果存到数据库
        service.save(result);

        EBBankNotePayableResponse response = new EBBankNotePayableResponse();
        response.setHeader(request.getHeader());
        response.setNotePayableInfos(result);
        response.setBankBatchSeqID(request.getBankBatchSeqID());
        return response;
    }
}

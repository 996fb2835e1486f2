/*
 * Runs one receivable-note result query as a task. It installs the given context on the running
 * thread, finds the bank's IQueryNoteReceivable plug-in and takes front-end access for the bank
 * login. It then queries, saves the new states and releases access in finally.
 */
package kd.ebg.note.business.noteReceivable.util;

import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据结果查询任务：查询银行结果并保存记录的新状态；查询失败时记录保持原状态
 */
public class BankQueryNoteReceivableTask extends AbstractTask {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(BankQueryNoteReceivableTask.class);
    private final BankNoteReceivableRequest request;
    private final EBContext context;

    public BankQueryNoteReceivableTask(BankNoteReceivableRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // The context is installed first, and the logging MDC is cleared and rebuilt from it, so
        // values left on a reused thread do not carry into this task's logs.
        EBContext.setContext(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // Stays null if an exception comes before access is taken; it is still handed to release
        // in finally.
        FEPAccess access = null;
        try {
            IQueryNoteReceivable query = BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IQueryNoteReceivable.class, request);
            EBContext.initParameter();
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            infos = query.query(request);
            // Saving happens only after the query returns. If the query throws, infos still holds
            // the request's own records, and those are returned unchanged.
            NoteReceivableInfoService.getInstance().save(infos);
        } catch (Throwable e) {
            logger.error("应收票据结果查询异常,bankBatchSeqID:{}", request.getBankBatchSeqID(), e);
        } finally {
            FEPAccessUtil.release(access);
        }
        return infos;
    }
}

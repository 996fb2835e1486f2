/*
 * Queries a bank for receivable-note results without a hand-written packer or parser. The request
 * is packed from a structure map, business code and date string, sent over a connection, and the
 * reply is parsed together with the request's own records. Each stage sets the context's process
 * flag before it starts, so the flag left behind shows how far the exchange got when something
 * fails.
 */
package kd.ebg.note.business.noteReceivable.atomic.codeless;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseNoteUtil;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据结果查询-低代码：按业务编码打包、解析，不用开发组装类和解析类
 */
public abstract class CodeLessAbstractQueryNoteReceivableImpl extends AbstractBankXmlImpl implements IQueryNoteReceivable {

    /**
     * Accepts every request without inspecting it.
     */
    @Override
    public boolean match(BankNoteReceivableRequest request) {
        return true;
    }

    @Override
    public List<NoteReceivableInfo> query(BankNoteReceivableRequest request) {
        EBContext context = EBContext.getContext();
        try {
            context.setProcessFlag(PROCESS_PACK);
            String requestStr = getSendMsg(PackerUtil.packerReceivable(request, getStructMapPacker(), getBizCode(), getDateStr()));
            context.setProcessFlag(PROCESS_CONNECTION);
            IConnection connection = getConnection(getConnectionFactory());
            openConnection(connection);
            context.setProcessFlag(PROCESS_CONNECTED);
            String responseStr;
            // The request is sent and the reply read while the output stream is still open.
            // Try-with-resources closes both streams even when sending or receiving throws.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    responseStr = getReceiveMsg(recv(inputStream));
                }
            }
            context.setProcessFlag(PROCESS_PARSE);
            // The codeless mapping is loaded only when the context does not already carry one. It
            // is looked up by bank version, the interface code queryNoteReceivable and the
            // business code, and it is set on the context before parsing starts.
            if (context.getCodeLess() == null) {
                context.setCodeLess(CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(context.getBankVersionID(), "queryNoteReceivable", getBizCode()));
            }
            // Hands the request's records and the raw reply to the parser and returns the list it
            // produces.
            return ParseNoteUtil.parseReceivable(request.getNoteReceivableInfos(), responseStr);
        } catch (Throwable e) {
            context.setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}

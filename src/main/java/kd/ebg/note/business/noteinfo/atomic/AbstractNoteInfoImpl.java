/*
 * Drives one bank round trip for a note-information request: doBiz packs the request to a string,
 * opens a connection, sends it, reads the reply and parses it, advancing the context's process
 * flag at each stage. Packing and parsing each go either through the struct-mapped automatic
 * utilities or through the subclass's own pack and parse, as isPackerAuto and isParserAuto decide.
 * Subclasses supply the connection, struct maps, message framing and other bank hooks, and any
 * failure leaves doBiz as a service exception.
 */
package kd.ebg.note.business.noteinfo.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseNoteUtil;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;

public abstract class AbstractNoteInfoImpl extends AbstractBankXmlImpl implements INoteInfo, INoteInfoTransfer {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteInfoImpl.class);

    @Override
    public int getBatchSize() {
        // With the default of one, QueryNoteInfoMethod sends every detail in its own bank request;
        // subclasses override this to group details.
        return 1;
    }

    @Override
    public EBBankNoteInfoResponse doBiz(BankNoteInfoRequest request) {
        List<NoteInfoDetail> list = request.getBody().getDetails();
        // Each detail is stamped with the size of this request's list, which is the batch size,
        // not the client's overall total.
        for(NoteInfoDetail info:list) {
            info.setTotalCount(list.size());
        }
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = packerUtil(request);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The output stream is opened first and closed last; the nested input stream is closed
            // as soon as the response has been read and parsed.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream,requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parserUtil(request,responseStr);
                }
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }  catch (Throwable th) {
            EBContext.getContext().setExceptionMsg(th);
            throw EBExceiptionUtil.serviceException(th);
        }

    }
    public  String packerUtil( BankNoteInfoRequest request) {
        if(isPackerAuto()){
            String structId = getStructIdPacker();
            // When a head is needed, the packed body goes through getSendMsg to form the final
            // message; otherwise the packed body is sent as it is.
            if(isNeedHead()){
                String rsp = packerAuto(request, structId);
                return getSendMsg(rsp);
            }else {
                return packerAuto(request, structId);
            }
        }else {
            return  pack(request);
        }
    }
    public  String packerAuto( BankNoteInfoRequest request,String structId) {
        Map<String, String> map = getStructMapPacker();
        String dateStr = getDateStr();
        return PackerUtil.packerInfo( request,map,structId,dateStr);
    }
    public  EBBankNoteInfoResponse parserUtil( BankNoteInfoRequest request,String responStr) throws Exception{
        // Framing is stripped outside the try, so a failure here skips the parse-specific wrapping
        // but still becomes a service exception in doBiz.
        responStr = getReceiveMsg(responStr);
        try {
            if(isParserAuto()){
                String structId = getStructIdPacker();
                return parserAuto(request,structId,responStr);
            }else {
                return  parse(request,responStr);
            }
        }catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("贴现试算业务出现异常%s。", "AbstractNoteInfoImpl_2", "ebg-note-business", new Object[0]),e.getMessage()));
        }
    }
    public  EBBankNoteInfoResponse parserAuto(  BankNoteInfoRequest request , String structId,String responStr) throws Exception {
        EBContext context = EBContext.getContext();
        // Codeless config is loaded for this interface and struct id when the context holds none.
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            // The interface code is the same string that QueryNoteInfoMethod.bizName returns.
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "queryNoteInfo", structId);
            context.setCodeLess(codeLess);
        }
        // The parser receives the request body alongside the raw reply text; the response built
        // here carries only a body, with no header.
        BankNoteInfoBody body = ParseNoteUtil.parseInfo(request.getBody(),  responStr);//解析
        EBBankNoteInfoResponse response = new EBBankNoteInfoResponse();
        response.setBody(body);
        return  response;
    }
}

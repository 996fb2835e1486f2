/*
 * Runs a note-payable bank request through pack, connect, send, receive and parse steps, recording
 * each step in the thread's EBContext process flag before it starts. doBiz picks either a single
 * round trip or a paged loop that repeats until isLastPage says to stop, and subclasses override
 * the paging hooks to turn paging on. Packing and parsing each go through the codeless
 * PackerUtil/ParseNoteUtil path when isPackerAuto or isParserAuto is true, and otherwise through
 * the subclass's pack and parse. Failures after the output stream is requested are stored on the
 * context with setThrowableAfterSend and not thrown, while earlier failures are stored with
 * setExceptionMsg and rethrown as a service exception.
 */
package kd.ebg.note.business.notePayable.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractNotePayableImpl extends AbstractBankXmlImpl implements INotePayableTransfer, INotePayable {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNotePayableImpl.class);

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // Paging is off unless a subclass overrides isNeedPage, so the default path is one request
        // and one response.
        if (isNeedPage()){
            return this.doBizWithPage(request);
        }
        return this.doBizNoPage(request);
    }
    /**
     * 是否分页查询，默认不分页
     */
    public boolean isNeedPage(){
        return false;
    }
    /**
     * Tag handed to packerUtil for the first page; in the codeless path it is put into the struct
     * map under "pageTag".
     */
    public String getFirstPageTag(){
        return "0";
    }

    /**
     * Called after each page is parsed, with the raw response and the tag just used; its result is
     * both sent with the next request and passed to isLastPage.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }
    /**
     * 是否最后一页
     */
    public boolean isLastPage(String rspStr,String pageTag){
        return true;
    }
    /**
     * pageTag is null on this path. If receiving or parsing fails, the request's own record list
     * is returned unparsed. If getOutputStream or send fails, null is returned.
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request) {
        String requestStr = "";
        String responseStr = "";
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK); //设置线程上下文中的步骤为打包
            requestStr = packerUtil(request,null);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION); //设置线程上下文中的步骤为建立连接
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED); //设置线程上下文中的步骤为连接已建立
            // Anything thrown from here on is recorded as thrown after send and is not rethrown,
            // which keeps it apart from the packing and connecting failures caught below.
            try{
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try{
                        try (InputStream inputStream = getInputStream(connection)) {
                            responseStr = recv(inputStream);
                            EBContext.getContext().setProcessFlag(PROCESS_PARSE);//设置线程上下文中，解析报文开始
                            return new EBBankNotePayableResponse(parserUtil(request,responseStr));
                        }
                    }catch(Throwable t){
                        logger.error("接收异常：",t);
                        EBContext.getContext().setThrowableAfterSend(t);
                        return new EBBankNotePayableResponse(request.getNotePayableInfoList());
                    }

                }
            }catch(Throwable t){
                logger.error("发送异常：",t);
                EBContext.getContext().setThrowableAfterSend(t);
                return null;
            }

        } catch (Throwable e) {
            logger.error("发送异常：",e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Each page repacks the request with the current tag and opens a fresh connection. Any failure
     * after the output stream is requested returns null, unlike doBizNoPage, which returns the
     * request records on a receive failure.
     */
    public EBBankNotePayableResponse doBizWithPage(BankNotePayableRequest request) {
        List<NotePayableInfo> list = new ArrayList<>(1);
        try {
            String pageTag = getFirstPageTag();
            String responseStr = "";
            String requestStr = "";
            do{
                EBContext.getContext().setProcessFlag(PROCESS_PACK); //设置线程上下文中的步骤为打包
                requestStr = packerUtil(request,pageTag);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION); //设置线程上下文中的步骤为建立连接
                ConnectionFactory factory = getConnectionFactory();
                IConnection connection = getConnection(factory);
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED); //设置线程上下文中的步骤为连接已建立
                try{
                    try (OutputStream outputStream = getOutputStream(connection)) {
                        send(outputStream, requestStr);
                        try{
                            try (InputStream inputStream = getInputStream(connection)) {
                                responseStr = recv(inputStream);
                                EBContext.getContext().setProcessFlag(PROCESS_PARSE);//设置线程上下文中，解析报文开始
                                // The list is replaced rather than appended on each page, so the
                                // response holds only the last page's parse result.
                                list = parserUtil(request,responseStr);
                                // The next tag is computed before the loop condition, so
                                // isLastPage sees the tag for the page that would be requested
                                // next. With the default hooks this gives "0" and true, so the
                                // loop runs once.
                                pageTag = getNextPageTag(responseStr, pageTag);
                            }
                        }catch(Throwable t){
                            logger.error("发送异常：",t);
                            EBContext.getContext().setThrowableAfterSend(t);
                            return null;
                        }

                    }
                }catch(Throwable t){
                    logger.error("发送异常：",t);
                    EBContext.getContext().setThrowableAfterSend(t);
                    return null;
                }
            }while(!isLastPage(responseStr,pageTag));
            return new EBBankNotePayableResponse(list);

        } catch (Throwable e) {
            logger.error("发送异常：",e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Sends an already packed string and returns the raw response, with no packing, parsing or
     * process flags; failures from the output stream on return null, and earlier ones are rethrown
     * without setExceptionMsg.
     */
    public String doBussiness(String requestStr) {
        String responseStr = "";
        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            try{
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try{
                        try (InputStream inputStream = getInputStream(connection)) {
                            responseStr = recv(inputStream);
                            return responseStr;
                        }
                    }catch(Throwable t){
                        logger.error("接收异常：",t);
                        EBContext.getContext().setThrowableAfterSend(t);
                        return null;
                    }

                }
            }catch(Throwable t){
                logger.error("发送异常：",t);
                EBContext.getContext().setThrowableAfterSend(t);
                return null;
            }

        } catch (Throwable e) {
            logger.error("发送异常：",e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * In auto mode the codeless packer builds the message and getSendMsg post-processes it;
     * otherwise the subclass's pack builds it directly.
     */
    public String packerUtil(BankNotePayableRequest request, String pageTag){
        if (isPackerAuto()){
            String structId = getStructIdPacker();
            String rsp = packerAuto(request,pageTag,structId);
            return getSendMsg(rsp);
        }
        return pack(request,pageTag);
    }

    public String packerAuto(BankNotePayableRequest request,String pageTag,String structId){
        // The struct map from getStructMapPacker gets "pageTag" put into it, and that value is
        // null on the unpaged path.
        Map<String,String> map = getStructMapPacker();
        map.put("pageTag",pageTag);
        String dateStr = getDateStr();
        return PackerUtil.packerPayable(request,map,structId,dateStr);
    }
    public List<NotePayableInfo> parserUtil(BankNotePayableRequest request, String responStr){
        // Both parse modes receive the response after getReceiveMsg; any exception is logged and
        // rethrown as a codeless parser service exception.
        responStr = getReceiveMsg(responStr);
        try{
            if (isParserAuto()){
                // Parsing uses the packer struct id, the same one used for packing.
                String structId = getStructIdPacker();
                return parserAuto(request,structId,responStr);
            }
            return parse(request,responStr);
        }catch (Exception e){
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException("codeless parser  error :", e);
        }
    }
    public List<NotePayableInfo> parserAuto(BankNotePayableRequest request,String structId,String responStr)throws Exception{
        EBContext context = EBContext.getContext();
        // The CodeLess definition is looked up only when the context has none, keyed by bank
        // version, interface code "notePayable" and struct id, and then cached on the context;
        // later calls in the same context keep it even if structId differs.
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "notePayable", structId);
            context.setCodeLess(codeLess);
        }
        return ParseNoteUtil.parsePayable(request.getNotePayableInfoList(),responStr);
    }

}

/*
 * Runs a note detail query over the XML bank base class. doBiz loops through pack, connect, send,
 * receive and parse, appending each page's details, while the page-tag hooks let subclasses decide
 * the paging. packerUtil and parserUtil use either the low-code path (PackerUtil with the struct
 * map, ParseNoteUtil with the CodeLess setup) or the subclass's own pack and parse. The loop sets
 * the process flag on the thread's EBContext at each stage, so a context must be bound first; any
 * failure is logged, stored on the context and rethrown as a service exception.
 */
package kd.ebg.note.business.noteDetail.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseNoteUtil;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * Base note detail query: one exchange per page, the details of all pages collected.
 */
public abstract class AbstractNoteDetailImpl extends AbstractBankXmlImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteDetailImpl.class);

    public abstract boolean match(NoteDetailRequest noteDetailRequest);

    public abstract String pack(BankNoteDetailRequest request, String pageTag);

    public abstract List<Detail> parse(BankNoteDetailRequest request, String responseStr);

    public abstract boolean isPackerAuto();

    public abstract boolean isParserAuto();

    public abstract String getStructIdPacker();

    /**
     * 是否分页查询，默认不分页
     */
    public boolean isNeedPage() {
        return false;
    }

    /**
     * With the defaults there is one page with tag 0. A paging subclass must override isLastPage
     * as well as isNeedPage, since the default isLastPage ends the loop after the first page.
     */
    public String getFirstPageTag() {
        return "0";
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }

    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    /**
     * For example, with paging on and isLastPage true for the third response, three exchanges run
     * and the result holds the three pages' details in order.
     */
    public List<Detail> doBiz(BankNoteDetailRequest request) {
        List<Detail> details = new ArrayList<>();
        try {
            String pageTag = getFirstPageTag();
            String responseStr;
            // The do-while makes at least one exchange even when paging is off.
            do {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = packerUtil(request, pageTag);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                // Each page opens a new connection.
                IConnection connection = getConnection(getConnectionFactory());
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                // The input block sits inside the output block, so the output stream closes only
                // after the response has been read.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        responseStr = recv(inputStream);
                    }
                }
                EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                details.addAll(parserUtil(request, responseStr));
                // The next tag is computed from this response before the loop test, so isLastPage
                // receives the new tag rather than the one just sent.
                pageTag = getNextPageTag(responseStr, pageTag);
            } while (isNeedPage() && !isLastPage(responseStr, pageTag));
        } catch (Throwable e) {
            logger.error("票据详情查询异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return details;
    }

    public String packerUtil(BankNoteDetailRequest request, String pageTag) {
        if (isPackerAuto()) {
            Map<String, String> map = getStructMapPacker();
            // The current page tag is put into whatever map getStructMapPacker returns, so the
            // head carries it on each page.
            map.put("pageTag", pageTag);
            return getSendMsg(PackerUtil.packerDetail(request, map, getStructIdPacker(), getDateStr()));
        }
        return pack(request, pageTag);
    }

    public List<Detail> parserUtil(BankNoteDetailRequest request, String responseStr) throws Exception {
        // getReceiveMsg runs before either path, so a hand-written parse also receives the
        // processed text.
        responseStr = getReceiveMsg(responseStr);
        if (isParserAuto()) {
            EBContext context = EBContext.getContext();
            // The setup is loaded only when the context has none, keyed by bank version, interface
            // code queryNoteDetail and the packer struct id; later pages reuse it.
            if (context.getCodeLess() == null) {
                context.setCodeLess(CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(context.getBankVersionID(), "queryNoteDetail", getStructIdPacker()));
            }
            return ParseNoteUtil.parseDetail(request, responseStr);
        }
        return parse(request, responseStr);
    }
}

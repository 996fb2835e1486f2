/*
 * Single entry point for the low-code parsing of bank note responses: each method passes its
 * arguments straight to a type-specific parser (payable, receivable, note-face info, note detail,
 * counterparty sides), returns that parser's result and lets any exception propagate.
 */
package kd.ebg.note.business.ParserUtil;

import java.util.List;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class ParseNoteUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseNoteUtil.class);

    /**
     * 低代码解析应付票据
     */
    public static List<NotePayableInfo> parsePayable(List<NotePayableInfo> payableInfos, String rspStr) throws Exception {
        return ParserPayableUtil.parsePayable(payableInfos, rspStr);
    }

    /**
     * 低代码解析应收票据
     */
    public static List<NoteReceivableInfo> parseReceivable(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        return ParserReceiableUtil.parseReceivable(receivableInfos, rspStr);
    }

    /**
     * 低代码解析票面信息查询
     */
    public static BankNoteInfoBody parseInfo(BankNoteInfoBody noteInfoBody, String rspStr) throws Exception {
        // ParserInfoUtil fills the given body's detail rows and returns that same body rather than
        // a new one.
        return ParserInfoUtil.parseInfo(noteInfoBody, rspStr);
    }


    /**
     * 低代码解析票据详情查询
     */
    public static List<Detail> parseDetail(BankNoteDetailRequest request, String rspStr) throws Exception {
        // Returns a fresh list of Detail objects built from the response's repeated section; an
        // empty section gives an empty list.
        return ParserDetailUtil.parseDetail(request, rspStr);
    }

    /**
     * 低代码解析票据三方查询
     */
    public static List<NoteSidesInfo> parseSide(Detail detail, String rspStr) throws Exception {
        return ParserSideUtil.parseSide(detail, rspStr);
    }
}

package kd.ebg.note.business.ParserUtil;

import java.util.List;

import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * Parses a receivable note response onto the records that were queried, by the same rules as payable ones.
 */
public class ParserReceiableUtil {

    public static List<NoteReceivableInfo> parseReceivable(List<NoteReceivableInfo> receivableInfos, String rspStr) throws Exception {
        return ParserPayableUtil.parseRecords(receivableInfos, rspStr);
    }
}

/*
 * Flattens note payable and receivable lists, a note-detail request body, the detail rows of a
 * note-info body and a single Detail into string-keyed maps, each time by handing a list to
 * ObjectToMapUtilT.getMapListCommon together with the caller's date format. Single objects are
 * wrapped in a one-element list and the first map of the result is returned, so those callers get
 * a Map rather than a List.
 */
package kd.ebg.note.business.ObjectToMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.codeless.ObjectToMapUtilT;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class BussinessToMap {
    static EBGLogger logger = EBGLogger.getInstance().getLogger(BussinessToMap.class);

    public static List<Map<String, String>> getMapListPayable(List<NotePayableInfo> notePayableInfoList, String dateFormater) {
        return ObjectToMapUtilT.getInstance().getMapListCommon(notePayableInfoList, dateFormater);
    }

    public static List<Map<String, String>> getMapListReceivable(List<NoteReceivableInfo> noteReceivableInfos, String dateFormater) {
        return ObjectToMapUtilT.getInstance().getMapListCommon(noteReceivableInfos, dateFormater);
    }

    public static Map<String, String> getMapNoteDetail(BankNoteDetailRequestBody noteDetailBody, String dateFormater) {
        // Wrapping the body in an immutable singleton list lets the list-based helper serve a
        // single object; a null body becomes a one-element list holding null.
        List<BankNoteDetailRequestBody> bankNoteDetailRequestBodies = Collections.singletonList(noteDetailBody);
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(bankNoteDetailRequestBodies, dateFormater);
        return maps.get(0);
    }

    public static List<Map<String, String>> getMapNoteInfo(BankNoteInfoBody noteInfoBody, String dateFormater) {
        // Only the body's detail rows are converted, not the body's own fields; a null body throws
        // NullPointerException here.
        List<NoteInfoDetail> noteInfoDetails = noteInfoBody.getDetails();
        return ObjectToMapUtilT.getInstance().getMapListCommon(noteInfoDetails, dateFormater);
    }

    public static Map<String, String> getMapSide(Detail detail, String dateFormater) {
        List<Detail> details = Collections.singletonList(detail);
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(details, dateFormater);
        return maps.get(0);
    }
}

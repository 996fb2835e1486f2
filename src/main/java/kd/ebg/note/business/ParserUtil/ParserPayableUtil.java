/*
 * Copies a low-code bank response onto the records that were sent; ParserReceiableUtil reuses it
 * for receivable records. parseRecords reads the response code, lets ParseUtil turn it into an
 * outcome, and throws a service exception on an empty or unexpected outcome. It then pairs
 * response rows with records and has reloadData copy fields and set each matched record's state.
 * The CodeLess setup with the match fields, field mapping, row code keys and code lists comes from
 * the EBContext bound to the thread, so that context must carry it before parsing.
 */
package kd.ebg.note.business.ParserUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.codeless.ObjectToMapUtilT;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.BaseNoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * Parses a payable note response onto the records that were sent.
 */
public class ParserPayableUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserPayableUtil.class);

    public static List<NotePayableInfo> parsePayable(List<NotePayableInfo> payableInfos, String rspStr) throws Exception {
        return parseRecords(payableInfos, rspStr);
    }

    /**
     * Only "MIDDLE" leads on to the rows; each row is matched to the records by the match fields, its mapped
     * fields are copied on, and its own code decides the record's state: a fail code fails it with the row's
     * message, a success code completes it, any other leaves it in process. Unmatched records keep their state.
     */
    static <T extends BaseNoteInfo> List<T> parseRecords(List<T> infos, String rspStr) {
        logger.info("低代码框架开始进行数据解析：");
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        String outResult = ParseUtil.getResult(responseCode, null, null, "NOTE");
        // An empty outcome is an error whose text carries the code, the message and the empty
        // outcome itself.
        if (StringUtils.isEmpty(outResult)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserPayableUtil_1", "ebg-note-business", new Object[0]),
                    responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        if (!"MIDDLE".equals(outResult)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("票据错误的交易状态：%s。", "ParserPayableUtil_2", "ebg-note-business", new Object[0]),
                    outResult + responseCode.getCode() + "," + responseCode.getMsg()));
        }
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);
        // Dates become yyyyMMdd strings. The loop below relies on records.get(i) being the map of
        // infos.get(i).
        List<Map<String, String>> records = ObjectToMapUtilT.getInstance().getMapListCommon(infos, "yyyyMMdd");
        // Every record is compared with every row. A row can update several records, and a record
        // matched by several rows is updated by each in row order, so the last one wins.
        for (int i = 0; i < infos.size(); i++) {
            for (Map<String, Object> each : eachData) {
                if (ParseUtil.judgeMatch(codeLess.getMatchParam(), each, records.get(i))) {
                    reloadData(infos.get(i), each, codeLess);
                }
            }
        }
        return infos;
    }

    /**
     * getNeedParam maps record field names to row keys. Each row value is cast to String, so a
     * non-string value fails with ClassCastException, and a missing key sets null.
     */
    private static void reloadData(BaseNoteInfo info, Map<String, Object> each, CodeLess codeLess) {
        codeLess.getNeedParam().forEach((name, key) -> setField(info, name, (String) each.get(key)));
        String code = (String) each.get(codeLess.getRowCodeKey());
        String msg = (String) each.get(codeLess.getRowMsgKey());
        // Fail codes are checked before success codes, so a code in both lists fails the record.
        // For example, with fail code E1 and success code 0000, row code 0000 gives SUCCESS, E1
        // gives FAIL and 9999 gives SUBMITED.
        PaymentState state = codeLess.getFailCodes().contains(code) ? PaymentState.FAIL
                : codeLess.getSuccessCodes().contains(code) ? PaymentState.SUCCESS : PaymentState.SUBMITED;
        EBGNotePayableUtils.setPaymentState(info, state, "", code, msg);
    }

    /**
     * Walks from the record's class up to Object and sets the first declared field of that name,
     * private fields included. If no class declares the field, the value is dropped. A field whose
     * type cannot take a String makes field.set throw IllegalArgumentException, which is not
     * caught here.
     */
    private static void setField(Object target, String name, String value) {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // the field stands in a superclass
            } catch (IllegalAccessException e) {
                throw EBExceiptionUtil.serviceException(e);
            }
        }
    }
}

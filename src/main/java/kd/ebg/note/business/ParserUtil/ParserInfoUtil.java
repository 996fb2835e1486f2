/*
 * Completes the note-face details already held in a BankNoteInfoBody with discount amount,
 * interest days, interest-day adjustment and interest values from the bank's response. parseInfo
 * applies the same response-code gate as the detail parser: only the outcome "MIDDLE" is parsed,
 * and anything else throws. With exactly one detail, the four values are read by configured XML
 * paths straight from the raw response. Otherwise each repeated-section row is matched against
 * each detail by the configured match fields and copied into every detail it matches. The body is
 * changed in place and returned.
 */
package kd.ebg.note.business.ParserUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.codeless.ParserUtil.ParserToMapUtil;
import kd.ebg.egf.common.codeless.ParserUtil.XMLParseUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;

public class ParserInfoUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserInfoUtil.class);

    /**
     * 解析票面信息查询响应，交易中时把解析结果回填到noteInfoBody的明细中
     * @param noteInfoBody
     * @param rspStr
     * @return
     */
    public static BankNoteInfoBody parseInfo(BankNoteInfoBody noteInfoBody, String rspStr) throws Exception {
        logger.info("低代码框架开始进行数据解析：");
        //获取交互响应码
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());

        //解析响应数据
        String outResult = ParseUtil.getResult(responseCode, null, null, "NOTE");
        //判断交易结果
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空，置为交易结果未知");
            throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。",
                                                      "ParserInfoUtil_3", "ebg-note-business",
                                                      new Object[0]), responseCode.getCode(), responseCode.getMsg(),
                              outResult));
        } else if ("MIDDLE".equals(outResult)) {//交易中
            return getInnerResult(noteInfoBody, rspStr);
        } else {
            logger.info("票据错误的交易状态：" + outResult);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("票据错误的交易状态：%s。",
                                                                                          "ParserInfoUtil_4",
                                                                                          "ebg-note-business",
                                                                                          new Object[0]),
                                                                  outResult + responseCode.getCode() + "," + responseCode.getMsg()));
        }
    }

    /**
     * 单张票据时按路径取值，多张时按匹配字段批量回填
     * @param noteInfoBody
     * @param rspStr
     * @return
     */
    public static BankNoteInfoBody getInnerResult(BankNoteInfoBody noteInfoBody, String rspStr) {
        List<NoteInfoDetail> list = noteInfoBody.getDetails();
        // Exactly one detail takes the path lookup; zero or several go to dealBatch, where an
        // empty detail list leaves the body unchanged. A null detail list throws
        // NullPointerException here.
        if (list.size() == 1) {
            NoteInfoDetail detail = list.get(0);
            // Here the mapping values are XML paths into rspStr rather than row keys, so the
            // single note needs no matching step.
            Map<String, String> needParam = CodeLessUtil.getNeedParamPath();
            Set<String> keys = needParam.keySet();
            keys.stream().forEach(key -> {
                if ("discountAmount".equals(key)) {
                    String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("discountAmount"));
                    detail.setDiscountAmount(value);
                } else if ("intDaysAdjust".equals(key)) {
                    String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("intDaysAdjust"));
                    detail.setIntDaysAdjust(value);
                } else if ("intDays".equals(key)) {
                    String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("intDays"));
                    detail.setIntDays(value);
                } else if ("recInt".equals(key)) {
                    String value = XMLParseUtil.getXmlAttrValue(rspStr, needParam.get("recInt"));
                    detail.setRecInt(value);
                }
            });
            // The same body is returned after its only detail has been filled in place.
            return noteInfoBody;
        } else {
            return dealBatch(noteInfoBody, rspStr);
        }
    }

    private static BankNoteInfoBody dealBatch(BankNoteInfoBody noteInfoBody, String rspStr) {
        // Row data, value mapping and match-field mapping are read once and reused for every
        // detail.
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);
        Map<String, String> map = CodeLessUtil.getNeedParam();
        Map<String, String> mapMatch = CodeLessUtil.getMatchParam();

        List<NoteInfoDetail> details = noteInfoBody.getDetails();
        for (NoteInfoDetail detail : details) {
            Field[] fields = detail.getClass().getDeclaredFields();
            // getDeclaredFields sees only the fields declared on the detail's own runtime class,
            // not inherited ones; the resulting string map, with dates formatted as yyyyMMdd, is
            // what judgeMatch compares against each row.
            Map<String, String> result = ParserToMapUtil.getCommonMap(fields, "yyyyMMdd", detail);
            // Every row is tested against every detail, so the cost grows as details times rows,
            // and when several rows match one detail the last matching row's values remain.
            for (Map<String, Object> each : eachData) {
                if (ParseUtil.judgeMatch(mapMatch, each, result))
                    reloadData(detail, each, map);
            }
        }
        return noteInfoBody;
    }

    /**
     * 按字段映射把一条重复段数据赋值到票面信息
     * @param detail
     * @param eachData
     * @param reflect
     */
    private static void reloadData(NoteInfoDetail detail, Map eachData, Map reflect) {
        // Unlike the single-note path, values here come from the row by key and overwrite
        // unconditionally; a mapped key missing from the row sets the field to null.
        Set<String> keys = reflect.keySet();
        keys.stream().forEach(key -> {
            if ("discountAmount".equals(key)) {
                String value = (String) eachData.get(reflect.get("discountAmount"));
                detail.setDiscountAmount(value);
            } else if ("intDaysAdjust".equals(key)) {
                String value = (String) eachData.get(reflect.get("intDaysAdjust"));
                detail.setIntDaysAdjust(value);
            } else if ("intDays".equals(key)) {
                String value = (String) eachData.get(reflect.get("intDays"));
                detail.setIntDays(value);
            } else if ("recInt".equals(key)) {
                String value = (String) eachData.get(reflect.get("recInt"));
                detail.setRecInt(value);
            }
        });
    }
}

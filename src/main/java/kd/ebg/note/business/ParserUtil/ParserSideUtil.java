/*
 * Turns a low-code bank response string into note party records. parseSide first reads the outer
 * response code through CodeLessUtil and asks ParseUtil for a result category. Only the category
 * "MIDDLE" goes on to getInnerResult; an empty category or any other one ends in a service
 * exception. getInnerResult pulls the repeated rows from the same response string and, using the
 * field mapping from CodeLessUtil.getNeedParam, fills one NoteSidesInfo per row through
 * reloadData.
 */
package kd.ebg.note.business.ParserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class ParserSideUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserInfoUtil.class);


    /**
     * The whole raw response string is kept so the inner step can parse the rows from it again.
     */
    public static List<NoteSidesInfo> parseSide(Detail detail, String rspStr) throws Exception {
        logger.info("低代码框架开始进行数据解析：");

        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        // The two null arguments and the "NOTE" tag go straight to ParseUtil, and the returned
        // string chooses the branch below.
        String outResult = ParseUtil.getResult(responseCode, null, null, "NOTE");
        // An empty category is treated as an unknown transaction result, and the message carries
        // the code and the message.
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空，置为交易结果未知");
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。", "ParserSideUtil_3", "ebg-note-business", new Object[0]),
                    responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        if ("MIDDLE".equals(outResult)) {
            return getInnerResult(detail, rspStr);
        }
        // Any category other than "MIDDLE" is rejected. The category is joined directly to the
        // code, so "FAIL" with code 01 and message x reads "FAIL01,x".
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("应付票据错误的交易状态：%s。", "ParserSideUtil_4", "ebg-note-business", new Object[0]), outResult + responseCode.getCode() + "," + responseCode.getMsg()));
    }

    public static List<NoteSidesInfo> getInnerResult(Detail detail, String rspStr){
        logger.info("低代码平台批量解析开始");
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);
        List<NoteSidesInfo> noteSidesInfos=new ArrayList<>(1);
        // A null or empty row list gives an empty list, never null.
        if(eachData==null||eachData.size()==0){
            return noteSidesInfos;
        }
        // Maps each NoteSidesInfo field name to the row key that holds it; it is fetched once and
        // shared by all rows.
        Map<String,String>  map = CodeLessUtil.getNeedParam();
        for(Map<String, Object> objectMap: eachData){
            NoteSidesInfo noteSidesInfo = new NoteSidesInfo();
            reloadData(noteSidesInfo,objectMap,map);
            noteSidesInfos.add(noteSidesInfo);
        }

        return noteSidesInfos;
    }

    /**
     * Copies each mapped field from one row into noteSidesInfo and returns that same instance.
     * Field names with no branch here are ignored, and a mapped key that is missing from the row
     * sets null. Values are cast to String, so a non-string value in the row throws ClassCastException.
     */
    private static NoteSidesInfo reloadData(NoteSidesInfo noteSidesInfo, Map eachData, Map reflect) {
        Set<String> keys = reflect.keySet();
        keys.stream().forEach(
                key->{
                    // Each mapping key picks one setter, and its mapped value is the row key to
                    // read. For example, mapping initiatorName to "payer" copies row["payer"] into
                    // initiatorName.
                    if("initiatorName".equals(key)){
                        String value = (String) eachData.get(reflect.get("initiatorName"));
                        noteSidesInfo.setInitiatorName(value);
                    }else if("initiatorBankCnaps".equals(key)){
                        String value = (String) eachData.get(reflect.get("initiatorBankCnaps"));
                        noteSidesInfo.setInitiatorBankCnaps(value);
                    }else if("initiatorAcNo".equals(key)){
                        String value = (String) eachData.get(reflect.get("initiatorAcNo"));
                        noteSidesInfo.setInitiatorAcNo(value);
                    }else if("opponentName".equals(key)){
                        String value = (String) eachData.get(reflect.get("opponentName"));
                        noteSidesInfo.setOpponentName(value);
                    }else if("opponentBankCnaps".equals(key)){
                        // The opponentBankCnaps mapping fills the opponentORG property.
                        String value = (String) eachData.get(reflect.get("opponentBankCnaps"));
                        noteSidesInfo.setOpponentORG(value);
                    }else if("signDate".equals(key)){
                        String value = (String) eachData.get(reflect.get("signDate"));
                        noteSidesInfo.setSignDate(value);
                    }else if("remark".equals(key)){
                        String value = (String) eachData.get(reflect.get("remark"));
                        noteSidesInfo.setRemark(value);
                    }else if("reserved2".equals(key)){
                        // The reserved2 mapping fills the resv2 property.
                        String value = (String) eachData.get(reflect.get("reserved2"));
                        noteSidesInfo.setResv2(value);
                    }
                }
        );
        return noteSidesInfo;
    }

}

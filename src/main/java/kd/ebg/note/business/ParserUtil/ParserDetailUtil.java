/*
 * Turns a bank's note-detail response into Detail objects. parseDetail first reads the response
 * code and lets ParseUtil.getResult classify it for the NOTE business type; only the outcome
 * "MIDDLE" continues, and an empty or any other outcome raises a service exception. getInnerResult
 * then walks the response's repeated section, and for each row reloadData copies values into a new
 * Detail through the field-to-key mapping from CodeLessUtil.getNeedParam. Four account-holder
 * fields are filled as mirrored pairs, so whichever half of a pair the bank supplies also
 * populates the other half when that half is empty.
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
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

public class ParserDetailUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserInfoUtil.class);

    /**
     * Returns normally only for the "MIDDLE" outcome; every other branch throws, so callers never
     * receive a list for an exchange that was not classified as in progress.
     */
    public static List<Detail> parseDetail(BankNoteDetailRequest request, String rspStr) throws Exception {
        logger.info("低代码框架开始进行数据解析：");
        //获取交互响应码
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());

        //解析响应数据
        String outResult = ParseUtil.getResult(responseCode, null, null, "NOTE");

        //判断交易结果
        if (StringUtils.isEmpty(outResult)) {
            // An empty outcome means the exchange cannot be classified, so it is reported as an
            // exception carrying the response code and message; the third placeholder receives the
            // empty outcome itself.
            logger.info("外层响应处理结果为空，置为交易结果未知");
            throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s。",
                                                      "ParserDetailUtil_3", "ebg-note-business",
                                                      new Object[0]), responseCode.getCode(), responseCode.getMsg(),
                              outResult));
        } else if ("MIDDLE".equals(outResult)) {//交易中
            // Passes the full raw response on, not the outcome string, because the rows are read
            // from rspStr again.
            return getInnerResult(request, rspStr);
        } else {
            // The %s receives outcome, code and message joined as outcome + code + "," + msg, so
            // outcome "X", code "C" and msg "M" give "XC,M".
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("错误的交易状态：%s。",
                                                                                          "ParserDetailUtil_5",
                                                                                          "ebg-note-business",
                                                                                          new Object[0]),
                                                                  outResult + responseCode.getCode() + "," + responseCode.getMsg()));
        }
    }

    /**
     * Produces one Detail per repeated-section row, in row order, and returns an empty modifiable
     * list rather than null when the section is missing or empty.
     */
    public static List<Detail> getInnerResult(BankNoteDetailRequest request, String rspStr) {
        logger.info("低代码平台批量解析开始");
        //取重复段数据
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);
        List<Detail> details = new ArrayList<>(1);
        // Returning early skips fetching the field mapping when there is nothing to map.
        if (eachData == null || eachData.size() == 0) return details;

        // The mapping has Detail field names as keys and response-row keys as values; reloadData
        // looks up each row value through it, and it is fetched once for all rows.
        Map<String, String> map = CodeLessUtil.getNeedParam();
        for (Map<String, Object> objectMap : eachData) {
            Detail detail = new Detail();
            reloadData(detail, objectMap, map);
            // Set after reloadData, so every detail from this parser carries "0" whatever the
            // mapping contains.
            detail.setIsNewECDS("0");
            details.add(detail);
        }
        return details;
    }

    /**
     * 按字段映射把一条重复段数据赋值到票据详情
     * @param detail
     * @param eachData
     * @param reflect
     */
    private static Detail reloadData(Detail detail, Map eachData, Map reflect) {
        // Only the field names recognised in the chain below are applied, and other mapping keys
        // are skipped. Each value is cast to String, so a non-string row value throws
        // ClassCastException, and a mapped key absent from the row yields null, which plain fields
        // store as is.
        Set<String> keys = reflect.keySet();
        // An empty value does not overwrite what the other field of a mirrored pair has filled
        // in, so the key set's order does not matter: applicantAcName "" and preHolderName "P"
        // give "P"/"P" either way.
        keys.stream().forEach(key -> {
            if ("noteNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("noteNo"));
                detail.setNoteNo(value);
            } else if ("amount".equals(key)) {
                String value = (String) eachData.get(reflect.get("amount"));
                detail.setAmount(value);
            } else if ("draftType".equals(key)) {
                String value = (String) eachData.get(reflect.get("draftType"));
                detail.setDraftType(value);
            } else if ("applicantAcName".equals(key)) {
                String value = (String) eachData.get(reflect.get("applicantAcName"));
                // A non-empty value always wins; an empty or null one is written only while the
                // field is still empty, so it never erases a value the mirrored preHolderName
                // branch put there.
                if (!StringUtils.isEmpty(value) || StringUtils.isEmpty(detail.getApplicantAcName()))
                    detail.setApplicantAcName(value);
                // Mirror step: copies the value into preHolderName only if that field is still
                // empty, so a value the bank gave for preHolderName itself is kept.
                if (StringUtils.isEmpty(detail.getPreHolderName()))
                    detail.setPreHolderName(value);
            } else if ("applicantAcNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("applicantAcNo"));
                // Worked case with both halves supplied: applicantAcNo "A1" then holderAccNo "H1"
                // sets A1 and mirrors A1, then H1 overwrites holderAccNo and leaves applicantAcNo
                // alone. The reverse order sets H1 and mirrors H1, then A1 overwrites
                // applicantAcNo. Both orders end as A1/H1.
                if (!StringUtils.isEmpty(value) || StringUtils.isEmpty(detail.getApplicantAcNo()))
                    detail.setApplicantAcNo(value);
                if (StringUtils.isEmpty(detail.getHolderAccNo()))
                    detail.setHolderAccNo(value);
            } else if ("applicantBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("applicantBankName"));
                // Same two rules, paired with holderBankName.
                if (!StringUtils.isEmpty(value) || StringUtils.isEmpty(detail.getApplicantBankName()))
                    detail.setApplicantBankName(value);
                if (StringUtils.isEmpty(detail.getHolderBankName()))
                    detail.setHolderBankName(value);
            } else if ("applicantBankCnaps".equals(key)) {
                String value = (String) eachData.get(reflect.get("applicantBankCnaps"));
                // Same two rules, paired with holderCnapsCode.
                if (!StringUtils.isEmpty(value) || StringUtils.isEmpty(detail.getApplicantBankCnaps()))
                    detail.setApplicantBankCnaps(value);
                if (StringUtils.isEmpty(detail.getHolderCnapsCode()))
                    detail.setHolderCnapsCode(value);
            } else if ("disposeORG".equals(key)) {
                String value = (String) eachData.get(reflect.get("disposeORG"));
                detail.setDisposeORG(value);
            } else if ("bankRefKey".equals(key)) {
                String value = (String) eachData.get(reflect.get("bankRefKey"));
                detail.setBankRefKey(value);
            } else if ("bankRefDate".equals(key)) {
                String value = (String) eachData.get(reflect.get("bankRefDate"));
                detail.setBankRefDate(value);
            } else if ("issueDate".equals(key)) {
                String value = (String) eachData.get(reflect.get("issueDate"));
                detail.setIssueDate(value);
            } else if ("dueDate".equals(key)) {
                String value = (String) eachData.get(reflect.get("dueDate"));
                detail.setDueDate(value);
            } else if ("noteStatus".equals(key)) {
                String value = (String) eachData.get(reflect.get("noteStatus"));
                detail.setNoteStatus(value);
            } else if ("transferFlag".equals(key)) {
                String value = (String) eachData.get(reflect.get("transferFlag"));
                detail.setTransferFlag(value);
            } else if ("invoiceNumer".equals(key)) {
                String value = (String) eachData.get(reflect.get("invoiceNumer"));
                detail.setInvoiceNumer(value);
            } else if ("contractNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("contractNo"));
                detail.setContractNo(value);
            } else if ("explain".equals(key)) {
                String value = (String) eachData.get(reflect.get("explain"));
                detail.setExplain(value);
            } else if ("remark".equals(key)) {
                String value = (String) eachData.get(reflect.get("remark"));
                detail.setRemark(value);
            } else if ("preHolderName".equals(key)) {
                String value = (String) eachData.get(reflect.get("preHolderName"));
                // Other half of the applicantAcName pair, with the same overwrite and
                // fill-if-empty rules.
                if (!StringUtils.isEmpty(value) || StringUtils.isEmpty(detail.getPreHolderName()))
                    detail.setPreHolderName(value);
                if (StringUtils.isEmpty(detail.getApplicantAcName()))
                    detail.setApplicantAcName(value);
            } else if ("drawerAccNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("drawerAccNo"));
                // Drawer, acceptor and payee fields have no mirror and are simply overwritten by
                // the row value, including null.
                detail.setDrawerAccNo(value);
            } else if ("drawerAccName".equals(key)) {
                String value = (String) eachData.get(reflect.get("drawerAccName"));
                detail.setDrawerAccName(value);
            } else if ("drawerBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("drawerBankName"));
                detail.setDrawerBankName(value);
            } else if ("drawerCnapsCode".equals(key)) {
                String value = (String) eachData.get(reflect.get("drawerCnapsCode"));
                detail.setDrawerCnapsCode(value);
            } else if ("acceptorAccNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("acceptorAccNo"));
                detail.setAcceptorAccNo(value);
            } else if ("acceptorAccName".equals(key)) {
                String value = (String) eachData.get(reflect.get("acceptorAccName"));
                detail.setAcceptorAccName(value);
            } else if ("acceptorBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("acceptorBankName"));
                detail.setAcceptorBankName(value);
            } else if ("acceptorCnapsCode".equals(key)) {
                String value = (String) eachData.get(reflect.get("acceptorCnapsCode"));
                detail.setAcceptorCnapsCode(value);
            } else if ("payeeAccNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("payeeAccNo"));
                detail.setPayeeAccNo(value);
            } else if ("payeeAccName".equals(key)) {
                String value = (String) eachData.get(reflect.get("payeeAccName"));
                detail.setPayeeAccName(value);
            } else if ("payeeBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("payeeBankName"));
                detail.setPayeeBankName(value);
            } else if ("payeeCnapsCode".equals(key)) {
                String value = (String) eachData.get(reflect.get("payeeCnapsCode"));
                detail.setPayeeCnapsCode(value);
            } else if ("holderAccNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("holderAccNo"));
                // Mirror of the applicantAcNo branch; with the rules in both branches, each half
                // ends with its own non-empty value and borrows the other's only when it was given
                // none.
                if (!StringUtils.isEmpty(value) || StringUtils.isEmpty(detail.getHolderAccNo()))
                    detail.setHolderAccNo(value);
                if (StringUtils.isEmpty(detail.getApplicantAcNo()))
                    detail.setApplicantAcNo(value);
            } else if ("holderBankName".equals(key)) {
                String value = (String) eachData.get(reflect.get("holderBankName"));
                // Paired with applicantBankName under the same rules.
                if (!StringUtils.isEmpty(value) || StringUtils.isEmpty(detail.getHolderBankName()))
                    detail.setHolderBankName(value);
                if (StringUtils.isEmpty(detail.getApplicantBankName()))
                    detail.setApplicantBankName(value);
            } else if ("holderCnapsCode".equals(key)) {
                String value = (String) eachData.get(reflect.get("holderCnapsCode"));
                // Paired with applicantBankCnaps under the same rules.
                if (!StringUtils.isEmpty(value) || StringUtils.isEmpty(detail.getHolderCnapsCode()))
                    detail.setHolderCnapsCode(value);
                if (StringUtils.isEmpty(detail.getApplicantBankCnaps()))
                    detail.setApplicantBankCnaps(value);
            } else if ("grdBag".equals(key)) {
                String value = (String) eachData.get(reflect.get("grdBag"));
                detail.setGrdBag(value);
            } else if ("startNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("startNo"));
                detail.setStartNo(value);
            } else if ("endNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("endNo"));
                detail.setEndNo(value);
            } else if ("cirStatus".equals(key)) {
                String value = (String) eachData.get(reflect.get("cirStatus"));
                detail.setCirStatus(value);
            } else if ("reserved1".equals(key)) {
                // Reserved fields are copied verbatim, with no interpretation.
                String value = (String) eachData.get(reflect.get("reserved1"));
                detail.setReserved1(value);
            } else if ("reserved2".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved2"));
                detail.setReserved2(value);
            } else if ("reserved3".equals(key)) {
                String value = (String) eachData.get(reflect.get("reserved3"));
                detail.setReserved3(value);
            } else if ("subRange".equals(key)) {
                String value = (String) eachData.get(reflect.get("subRange"));
                detail.setSubRange(value);
            } else if ("settleWay".equals(key)) {
                String value = (String) eachData.get(reflect.get("settleWay"));
                detail.setSettleWay(value);
            } else if ("clearType".equals(key)) {
                String value = (String) eachData.get(reflect.get("clearType"));
                detail.setClearType(value);
            }
        });
        // Returns the instance it was given; getInnerResult relies on that object being filled in
        // place, not on the return value.
        return detail;
    }
}

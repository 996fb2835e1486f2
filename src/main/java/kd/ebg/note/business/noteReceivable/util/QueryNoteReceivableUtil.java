/*
 * Groups pending note-receivable records by bank batch and starts one asynchronous bank status
 * query per group. setOfPay keeps only records in the SUBMITED, UNKNOWN or SUBMITTING states and
 * buckets them by bank batch sequence ID. async turns each bucket into a BankNoteReceivableRequest
 * with a freshly built header and an EBContext carrying logging identifiers, then submits a
 * BankQueryNoteReceivableTask to a pool keyed by customer and bank login. async reads the first
 * element of each group, and every group built by setOfPay has at least one element.
 */
package kd.ebg.note.business.noteReceivable.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.CurrencyUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import net.sf.json.JSONObject;

public class QueryNoteReceivableUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNoteReceivableUtil.class);

    /**
     * Returns one list per bank batch sequence ID holding only the pending records, and writes
     * each kept record's batch count onto the record itself, so the input objects are changed.
     */
    public static Set<List<NoteReceivableInfo>> setOfPay(List<NoteReceivableInfo> infos) {
        Map<String, List<NoteReceivableInfo>> map = Maps.newHashMap();
        // Counts cover every input record, before the status filter, so the count is the size of
        // the whole batch. Example: a batch of three records, one in another state, yields a group
        // of two records, each with bankBatchCount 3. A record with a null bank batch sequence ID
        // makes groupingBy throw.
        Map<String, Long> countMap =
                infos.stream().collect(Collectors.groupingBy(NoteReceivableInfo::getBankBatchSeqId, Collectors.counting()));
        List<NoteReceivableInfo> toQuery =
                infos
                        .stream()
                        .filter(
                                info ->
                                        info.getStatus() == PaymentState.SUBMITED
                                                .getId()
                                                || info.getStatus() == PaymentState.UNKNOWN.getId()
                                                || info.getStatus()
                                                == PaymentState.SUBMITTING.getId())
                        .collect(Collectors.toList());
        for (NoteReceivableInfo info : toQuery) {
            String bankBatchSeqId = info.getBankBatchSeqId();
            // Never null here, because every filtered record's key was counted above.
            Long count = countMap.get(bankBatchSeqId);
            info.setBankBatchCount(count.intValue());
            // The first record of a batch creates its list and later records append to it.
            if (map.containsKey(bankBatchSeqId)) {
                map.get(bankBatchSeqId).add(info);
            } else {
                map.put(bankBatchSeqId, Lists.newArrayList());
                map.get(bankBatchSeqId).add(info);
            }
        }
        // Empty input, or input with no pending records, yields an empty set.
        return Sets.newHashSet(map.values());
    }

    /**
     * Submits one query task per group and returns without waiting for any result; type is passed
     * through as the request's reserved1 value.
     */
    public static void async(
            Set<List<NoteReceivableInfo>> set, EBRequest queryPayRequest, BankAcnt bankAcnt, String type) {
        // The log-tracking bank number comes from the header's JSON extension data; when extData
        // is null it stays as initialised, and a parse failure is only logged at info level and
        // does not stop the dispatch.
        String extData = queryPayRequest.getHeader().getExtData();
        String loggerBankNo = "";
        try {
            if (extData != null) {
                JSONObject object = JSONObject.fromObject(extData);
                loggerBankNo = (String) object.get("loggerBankNo");
            }
        } catch (Exception e) {
            logger.info("获取日志跟踪号异常：", e);
        }
        for (List<NoteReceivableInfo> infos : set) {
            BankNoteReceivableRequest receivableRequest = prepareBankReceivableRequest(infos, bankAcnt);
            // The first record stands for the whole group: its bank version, customer ID and batch
            // IDs fill the context.
            NoteReceivableInfo receivableInfo = infos.get(0);
            String bankVersion = receivableInfo.getBankVersionID();
            String bizType = "queryNoteReceivable";
            String customerId = receivableInfo.getCustomID();
            String batchSeqId = receivableInfo.getBatchSeqId();
            String requestSeqId = String.valueOf(queryPayRequest.getHeader().getRequestSeqID());
            String logRequestSeqId =
                    String.valueOf(queryPayRequest.getHeader().getLogRequestSeqID());
            String logBizSeqId = String.valueOf(queryPayRequest.getHeader().getLogBizSeqID());
            // The context ties the task's logs to this group: bizSeqID and loggerBatchNo carry the
            // batch ID and loggerDetailNo the bank batch ID, while the request and log sequence
            // IDs come from the incoming query. bankLoginID is copied from EBContext.getContext()
            // now, before the task moves to the pool.
            EBContext context =
                    EBContext.builder()
                            .createTime(System.currentTimeMillis())
                            .customID(customerId)
                            .requestSeqID(requestSeqId)
                            .bizName(bizType)
                            .subBizName(bizType)
                            .bankVersionID(bankVersion)
                            .bizSeqID(batchSeqId)
                            .bankLoginID(EBContext.getContext().getBankLoginID())
                            .logRequestSeqID(logRequestSeqId)
                            .logBizSeqID(logBizSeqId)
                            .loggerBatchNo(batchSeqId)
                            .loggerDetailNo(receivableInfo.getBankBatchSeqId())
                            .loggerBankNo(loggerBankNo)
                            .build();
            context.setBankAcnt(bankAcnt);
            // The login comes from the account reloaded in getHeader and, together with the
            // customer ID, picks the query pool that runs the task.
            String bankLoginId = receivableRequest.getHeader().getAcnt().getBankLoginId();
            String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
            // These setters run after prepareBankReceivableRequest and replace its values. The total
            // amount becomes the first record's stored total instead of the summed amounts, and
            // the count becomes this group's size.
            BigDecimal totalAmount = infos.get(0).getTotalAmount();
            receivableRequest.setBankBatchSeqID(bankBatchSeqID);
            receivableRequest.setReserved1(type);
            receivableRequest.setNoteReceivableInfos(infos);
            receivableRequest.setTotalAmount(totalAmount);
            receivableRequest.setTotalCount(infos.size());
            EBThreadPools.getQueryNoteReceivable(customerId, bankLoginId)
                    .submit(new BankQueryNoteReceivableTask(receivableRequest, context));
        }
    }

    /**
     * Builds the request from the group. For an empty list it returns a request with no header and
     * no records.
     */
    private static BankNoteReceivableRequest prepareBankReceivableRequest(
            List<NoteReceivableInfo> noteReceivableInfos, BankAcnt acnt) {
        BankNoteReceivableRequest receivableRequest = new BankNoteReceivableRequest();
        if (noteReceivableInfos.size() > 0) {
            NoteReceivableInfo info = noteReceivableInfos.get(0);
            receivableRequest.setNoteReceivableInfos(noteReceivableInfos);
            receivableRequest.setTotalCount(noteReceivableInfos.size());
            receivableRequest.setTotalAmount(getTotalAmount(noteReceivableInfos));
            receivableRequest.setBankBatchSeqID(info.getBankBatchSeqId());
            receivableRequest.setHeader(getHeader(info, acnt));
        }
        return receivableRequest;
    }

    /**
     * Sums the record amounts starting from 0.00, so the result has at least two decimal places; a
     * null list gives 0.00. Example: amounts 100.5 and 20 give 0.00+100.5=100.50, then 120.50. A
     * null amount in any record makes BigDecimal.add throw NullPointerException.
     */
    public static BigDecimal getTotalAmount(List<NoteReceivableInfo> infos) {
        BigDecimal bigDecimal = new BigDecimal("0.00");
        if (!(Objects.isNull(infos))) {
            for (NoteReceivableInfo info : infos) {
                bigDecimal = bigDecimal.add(info.getAmount());
            }
        }
        return bigDecimal;
    }

    /**
     * Reloads the account by the record's customer ID and the given account number, so that its
     * stored currency can be converted to the bank's currency code for this bank version and
     * customer.
     */
    private static BankHeader getHeader(NoteReceivableInfo info, BankAcnt bankAcnt) {
        BankHeader header = new BankHeader();
        BankAcnt acnt =
                BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getCustomID(), bankAcnt.getAccNo());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency =
                CurrencyUtils.convert2Bank(
                        acnt.getCurrency(), info.getBankVersionID(), info.getCustomID());
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        // bizSeqID carries the bank batch sequence ID and logBizSeqID the batch sequence ID. Each
        // group gets a newly generated request sequence ID, and its log request ID is the current
        // time in milliseconds.
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankQueryNoteReceivableTask");
        header.setClientVersion("1.0");
        return header;
    }
}

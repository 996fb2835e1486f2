// Stand-in for note-common's record store: records kept in memory by batch and detail sequence number.
package kd.ebg.note.common.framework.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.BaseNoteInfo;

public class NoteInfoStore<T extends BaseNoteInfo> {
    private final Map<String, T> records = new LinkedHashMap<>();

    public synchronized void save(List<T> infos) {
        infos.forEach(info -> records.put(info.getBatchSeqId() + "/" + info.getDetailSeqId(), info));
    }

    public synchronized List<T> selectByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        return records.values().stream()
                .filter(i -> i.getBatchSeqId().equals(batchSeqID) && i.getDetailSeqId().equals(detailSeqID))
                .collect(Collectors.toList());
    }

    public synchronized boolean batchSeqIDExist(String batchSeqID) {
        return records.values().stream().anyMatch(i -> i.getBatchSeqId().equals(batchSeqID));
    }

    /**
     * Moves the stored records that are still in the expected state to the new one, and returns those.
     */
    public synchronized List<T> compareAndStateState(List<T> infos, PaymentState expect, PaymentState update) {
        List<T> claimed = new ArrayList<>();
        for (T info : infos) {
            T stored = records.get(info.getBatchSeqId() + "/" + info.getDetailSeqId());
            if (stored != null && stored.getStatus() == expect.getId()) {
                info.setStatus(update.getId());
                info.setStatusName(update.getEnName());
                records.put(info.getBatchSeqId() + "/" + info.getDetailSeqId(), info);
                claimed.add(info);
            }
        }
        return claimed;
    }
}

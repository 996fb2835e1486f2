/*
 * Keeps one named single-thread daemon executor per customer and bank login. Receivable-note
 * queries submitted for the same pair therefore run one at a time, in submission order.
 */
package kd.ebg.note.business.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EBThreadPools {
    private static final Map<String, ExecutorService> QUERY_NOTE_RECEIVABLE = new ConcurrentHashMap<>();

    /**
     * One single-thread executor per customer and bank login, kept for later calls.
     */
    public static ExecutorService getQueryNoteReceivable(String customerId, String bankLoginId) {
        // computeIfAbsent makes concurrent first calls for one key share a single executor. The
        // key joins the two IDs with an underscore, so c1 and L2 give c1_L2, and the thread is
        // named queryNoteReceivable-c1_L2.
        return QUERY_NOTE_RECEIVABLE.computeIfAbsent(customerId + "_" + bankLoginId, key -> Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "queryNoteReceivable-" + key);
            thread.setDaemon(true);
            return thread;
        }));
    }
}

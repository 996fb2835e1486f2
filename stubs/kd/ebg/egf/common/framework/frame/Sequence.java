// Stand-in for the framework's sequence numbers: the time followed by a counter.
package kd.ebg.egf.common.framework.frame;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class Sequence {
    private static final AtomicLong COUNTER = new AtomicLong();

    public static String gen18Sequence() {
        return new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%06d", COUNTER.incrementAndGet() % 1000000);
    }

    public static String genSequence() {
        return System.currentTimeMillis() + String.format("%06d", COUNTER.incrementAndGet() % 1000000);
    }
}

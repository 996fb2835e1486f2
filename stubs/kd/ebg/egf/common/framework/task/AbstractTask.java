// Stand-in for the framework's task: its work runs as doBiz, on the caller's thread or in a pool.
package kd.ebg.egf.common.framework.task;

import java.util.concurrent.Callable;

public abstract class AbstractTask implements Callable<Object> {
    public abstract Object doBiz();

    @Override
    public Object call() {
        return doBiz();
    }
}

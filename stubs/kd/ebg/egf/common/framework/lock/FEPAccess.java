// Stand-in for the framework's front-end access: a held lock of one bank login.
package kd.ebg.egf.common.framework.lock;

import java.util.concurrent.locks.Lock;

public class FEPAccess {
    final Lock lock;

    FEPAccess(Lock lock) {
        this.lock = lock;
    }
}

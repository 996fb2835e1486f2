// Stand-in for the framework's account service: the bank accounts kept in memory.
package kd.ebg.egf.common.framework.service.acnt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankAcntService {
    private static final BankAcntService INSTANCE = new BankAcntService();
    private final List<BankAcnt> accounts = new CopyOnWriteArrayList<>();

    public static BankAcntService getInstance() {
        return INSTANCE;
    }

    public void save(BankAcnt acnt) {
        accounts.add(acnt);
    }

    public BankAcnt selectByCustomIDAndAccNo(String customID, String accNo) {
        return accounts.stream().filter(a -> a.getCustomID().equals(customID) && a.getAccNo().equals(accNo)).findFirst().orElse(null);
    }
}

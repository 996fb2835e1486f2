package kd.ebg.note.business;

import java.io.IOException;

import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.note.example.DemoBank;
import standin.BankServer;

/**
 * The host as the example sets it up, once for all tests: the stand-in bank (two rows a page) and the demo bank.
 */
public class TestHost {
    public static final BankServer BANK = new BankServer(2);

    static {
        try {
            DemoBank.install("127.0.0.1", BANK.start());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(String key, String value, String objectName, String objectID) {
        ObjectPropertiesRepository.getInstance().save(new ObjectProperties(key, value, objectName, objectID));
    }
}

// Stand-in for the framework's bank keywords: the comma-separated "keywords" property of a bank version.
package kd.ebg.egf.common.framework.service.keywords;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;

public class BankKeyWordsService {
    private static final BankKeyWordsService INSTANCE = new BankKeyWordsService();

    public static BankKeyWordsService getInstance() {
        return INSTANCE;
    }

    public List<String> getKeyWords(String bankVersionID) {
        String value = ObjectPropertiesRepository.getInstance().getValue("keywords", "BANK_KEYWORDS", bankVersionID);
        return value == null ? Collections.emptyList() : Arrays.asList(value.split(","));
    }
}

// Stand-in for note-common's currency helper: a bank version's code of a currency is its stored
// "currency:<code>" property, else the code itself.
package kd.ebg.note.common.framework.utils;

import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;

public class CurrencyUtils {
    public static String convert2Bank(String currency, String bankVersionID, String customID) {
        String bankCurrency = ObjectPropertiesRepository.getInstance().getValue("currency:" + currency, "BANK_CURRENCY", bankVersionID);
        return bankCurrency == null ? currency : bankCurrency;
    }
}

/*
 * Decides whether a bank name belongs to the bank identified by bankVersionID by matching it
 * against that bank's keywords. Keywords come from the BankBundleManager cache; failing that, from
 * BankKeyWordsService, whose result is cached only when it returns some; failing that, from the
 * bank plugin, whose result is cached unconditionally.
 */
package kd.ebg.note.business;

import java.util.List;

import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.framework.frame.BankBundleManager;

public class SameBankUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SameBankUtil.class);

    /**
     * @param bankVersionID   银行版本号
     * @param name            发起银行名称
     * @return 同行返回"1"，否则返回"0"
     */
    public static String isSameBank(String bankVersionID, String name) {
        Boolean result = false;
        // An empty or null name returns "0" without loading any keywords.
        if (!StringUtils.isEmpty(name)) {
            List<String> keyWords = BankBundleManager.getInstance().getKeyWords(bankVersionID);
            // 缓存中没有关键字时先从数据库获取
            if (keyWords == null || keyWords.isEmpty()) {
                keyWords = BankKeyWordsService.getInstance().getKeyWords(bankVersionID);
                if (keyWords != null && !keyWords.isEmpty()) {
                    BankBundleManager.getInstance().setKeyWords(bankVersionID, keyWords);
                    logger.info("bankVersionID= {},从数据库获取关键字", bankVersionID);
                }
            }
            if (keyWords == null || keyWords.isEmpty()) {
                keyWords = BankBundleManager.getInstance().getBankKeyWords(bankVersionID);
                BankBundleManager.getInstance().setKeyWords(bankVersionID, keyWords);
                logger.info("bankVersionID= {},从插件获取关键字", bankVersionID);
            }
            for (String keyWord : keyWords) {
                // Substring match in either direction: the name "Alpha Bank Pudong" contains the
                // keyword "Alpha Bank", and the name "Alpha" is contained in that keyword. The
                // first hit stops the scan.
                if (name.contains(keyWord) || keyWord.contains(name)) {
                    result = true;
                    break;
                }
            }
        } else {
            result = false;
        }
        if (result) {
            return "1";
        } else {
            return "0";
        }
    }
}

/*
 * Guards non-payment (query) requests with two switches. The global system property is checked
 * first, then a per-bank flag loaded from stored object properties. If either switch is off, a
 * pre-check exception is thrown, and the per-bank message names the bank. If the bank flag cannot
 * be loaded, or no row exists, the request is allowed.
 */
package kd.ebg.note.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.framework.properties.SystemPropertyConfig;

public class AccessUtils {

    /**
     * 非支付通道开关
     * */
    public static void checkQueryAllowed(EBContext context) {
        String bankVersionID = context.getBankVersionID();
        boolean isQueryAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        // The global switch is tested before the per-bank lookup, so when it is off no database
        // read happens.
        if (!isQueryAllowed) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("非支付通道已关闭，请在银企全局参数配置中开启'非支付通道开关'后重新发起请求",
                    "AccessUtils_0", "ebg-note-business", new Object[0]));
        }

        if (!isAllowBankQuery(bankVersionID)) {
            // The bank's first keyword is used as its display name. If it ends with neither "银行"
            // nor "行", it is wrapped by the "%s银行" template. A keyword that already ends in "行" is
            // kept as it is.
            String bankName = BankBundleManager.getInstance().getBankKeyWords(bankVersionID).get(0);
            if (!(bankName.endsWith(ResManager.loadKDString("银行", "AccessUtils_1", "ebg-note-business", new Object[0])))
                    && !(bankName.endsWith(ResManager.loadKDString("行", "AccessUtils_2", "ebg-note-business", new Object[0])))) {
                bankName = String.format(ResManager.loadKDString("%s银行",
                        "AccessUtils_4", "ebg-note-business", new Object[0]), bankName);
            }
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("%s的非支付通道已关闭，请在银行参数配置中开启银行非支付通道开关后重新发起请求。",
                    "AccessUtils_5", "ebg-note-business", new Object[0]), bankName));
        }
    }

    /**
     * 判断该银行是否开启非支付通道，查询失败时默认开启
     * */
    private static boolean isAllowBankQuery(String bankVersionID) {
        boolean result = true;
        try {
            // Matches the bank_query_allow attribute of this bank version under the BANK_BUSINESS
            // object.
            QFilter filter = QFilter.of("attr_key=? and object_id=? and object_name=?",
                    new Object[]{"bank_query_allow", bankVersionID, "BANK_BUSINESS"});
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_object_properties",
                    "attr_value", filter.toArray());
            // No stored row means the switch was never set, so result stays true.
            if (dynamicObject != null) {
                result = dynamicObject.getBoolean("attr_value");
            }
        } catch (Exception e) {
            // Any failure to load or convert the value counts as allowed, so lookup errors never
            // block a query.
            result = true;
        }
        return result;
    }
}

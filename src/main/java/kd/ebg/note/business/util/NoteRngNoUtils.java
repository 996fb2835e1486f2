/*
 * Normalises bill number ranges for bank responses. Each number is padded to 12 characters with
 * '0' through StringFormater, measured in GBK. Formatting errors are logged and yield an empty
 * string instead of an exception.
 */
package kd.ebg.note.business.util;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.string.StringUtils;

public class NoteRngNoUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteRngNoUtils.class);

    public static String getForMatBillNoRng(String billNoRng) {
        // Empty input becomes "0" here, whereas getResponseNo returns empty input unchanged.
        if (StringUtils.isEmpty(billNoRng))
            return "0";
        return formatLen(billNoRng, 12);
    }

    public static String formatLen(String value, int len) {
        try {
            return StringFormater.formatLen(value, len, true, '0', "GBK");
        } catch (Exception e) {
            logger.error("格式化字符串出错。", e);
            return "";
        }
    }

    public static String getResponseNo(String billNoRng) {
        if (StringUtils.isEmpty(billNoRng))
            return billNoRng;
        if ("0".equals(billNoRng))
            return "0";
        return formatLen(billNoRng, 12);
    }

    public static String getResponseNoRange(String subrange) {
        if (StringUtils.isEmpty(subrange))
            return subrange;
        if ("0".equals(subrange))
            return "0";
        // A 25-character value is taken as already formatted: two 12-character numbers joined by a
        // comma.
        if (subrange.length() == 25) {
            return subrange;
        }
        String[] split = subrange.split(",");
        // Only a value with exactly two comma-separated parts is reformatted. Anything else is
        // logged and returned as is.
        if (split.length == 2) {
            String startNo = formatLen(split[0], 12);
            String endNo = formatLen(split[1], 12);
            return startNo + ',' + endNo;
        } else {
            logger.error("格式化字符串出错。");
        }
        return subrange;
    }
}

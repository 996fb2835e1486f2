/*
 * Validates request input strings. checkBigDecimal trims an amount and requires exactly two digits
 * after the decimal point before parsing it to a BigDecimal. checkNumber matches an identifier
 * pattern, and the check is skipped entirely when the testMode system property is "true".
 */
package kd.ebg.note.business.util;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CheckUtil {
    private static final BigDecimal ZERO = new BigDecimal("0.00");
    private static final String ILLEAGE_WORD_REGEXT = "[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}()';=\"～！＠＃＄％＾＆＊（）＿－＋＝，．？／]";
    private static final String ALIPAY_ILLEAGE_WORD_REGEXT = "^[-\\+]?[\\d]*$|^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
    private static final String ILLEAGE_WORD_REG = "[.~!@#$%\\^\\+\\*&\\\\\\/\\?\\|:\\.{}';=\"～！＠＃＄％＾＆＊＿－＋＝，．？／]";
    /**
     * One or more word characters with single hyphens allowed only between them. For example,
     * "AB-12" matches, but "-AB", "AB-" and "A--B" do not.
     */
    private static final String NUMBER_REG = "^\\w(\\w*-\\w+)*\\w*$";
    private static final String NUMBER_WORD = "^\\w+$";
    public static BigDecimal checkBigDecimal(String str, String name) {
        BigDecimal amount;
        // Trimming comes before the dot search, so surrounding spaces are not counted as decimals.
        // A blank string that passes the empty check becomes empty here and is later rejected for
        // having no decimal point.
        str = checkStringNotNull(str, name);
        int index = str.indexOf(".");
        if (-1 != index) {
            // length-1-index counts the characters after the first dot. "12.345" gives 6-1-2=3 and
            // is rejected as too precise. "12.3" gives 1 and is rejected as too coarse. "12.30"
            // gives 2 and passes.
            if (str.length() - 1 - index > 2) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s的值为%3$s,过于精确，而银企中间件只支持精确到小数点后两位的金额",
                        "CheckUtil_7", "ebg-note-business", new Object[0]), str, name, str));
            }
            if (str.length() - 1 - index < 2) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s的值为%3$s,精确度不够，银企中间件要求金额数据精确到小数点后两位",
                        "CheckUtil_8", "ebg-note-business", new Object[0]), str, name, str));
            }
            try {
                // Text with two characters after a dot but not numeric, such as "ab.cd", fails
                // here and is wrapped as a pre-check error.
                amount = new BigDecimal(str);
                // ROUND_DOWN truncates, but the input already has two decimals, so the value is
                // unchanged.
                amount = amount.setScale(2, BigDecimal.ROUND_DOWN);
            } catch (Throwable t) {
                throw new EBPreCheckException(String.format(ResManager.loadKDString("输入错误：%1$s；%2$s的值不是数字。", "CheckUtil_9", "ebg-note-business", new Object[0]), str, name), t);
            }
            return amount;
        }
        // Input without a dot, such as "12", gets the same too-coarse message.
        throw new EBPreCheckException(String.format(ResManager.loadKDString("非法输入:%1$s;%2$s的值为%3$s,精确度不够，银企中间件要求金额数据精确到小数点后两位",
                "CheckUtil_8", "ebg-note-business", new Object[0]), str, name, str));
    }

    private static String checkStringNotNull(String str, String name) {
        if (StringUtils.isEmpty(str)) {
            throw new EBPreCheckException(String.format(ResManager.loadKDString("输入的内容'%1$s'非法！%2$s值为空。",
                    "CheckUtil_10", "ebg-note-business", new Object[0]), str, name));
        }
        str = str.trim();
        return str;
    }

    private static boolean isTestMode() {
        // A missing property defaults to "false". Only the exact value "true" enables test mode.
        return System.getProperty("testMode", "false").equals("true");
    }

    public static boolean checkNumber(String str) {
        // In test mode the match is short-circuited, so str is never inspected.
        return isTestMode() || str.matches(NUMBER_REG);
    }

}

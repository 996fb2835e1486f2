/*
 * Turns a total-record string into a page count, returning "0" for an empty or unparseable value.
 */
package kd.ebg.note.business.noteDetail.util;

import kd.ebg.egf.common.utils.string.StringUtils;

public class PageUtil {

    static public String totalPage(String page, int pageSize) {
        if (StringUtils.isEmpty(page)) {
            return "0";
        }
        try {
            Double total = Double.parseDouble(page);
            // Rounds up, e.g. page "105" with pageSize 20 gives 5.25, then ceil gives 6 and the
            // result is "6".
            Double ceilA = Math.ceil(total / pageSize);
            return ceilA.intValue() + "";
        } catch (Throwable t) {
            return "0";
        }
    }
}

// Stand-in for the framework's low-code paging: page numbers counted up to the total that the answer gives at
// the mapping's totalPagePath.
package kd.ebg.egf.common.codeless.PageUtil;

import kd.ebg.egf.common.codeless.ParserUtil.XMLParseUtil;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class PageLogicUtil {
    public static String getNextPage(CodeLess codeLess, String rspStr, String pageTag) {
        return String.valueOf(Integer.parseInt(pageTag) + 1);
    }

    /**
     * pageTag is the tag of the page after the one answered.
     */
    public static boolean isLastPage(CodeLess codeLess, String rspStr, String pageTag) {
        String total = XMLParseUtil.getXmlAttrValue(rspStr, codeLess.getTotalPagePath());
        return total.isEmpty() || Integer.parseInt(pageTag) > Integer.parseInt(total);
    }
}

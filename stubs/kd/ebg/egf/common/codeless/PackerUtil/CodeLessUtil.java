// Stand-in for the framework's low-code helper: reads the mapping held by the current context.
package kd.ebg.egf.common.codeless.PackerUtil;

import java.util.Map;

import kd.ebg.egf.common.codeless.ParserUtil.XMLParseUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class CodeLessUtil {
    public static ResponseCode getResponseCodeNode(String rspStr) {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        return new ResponseCode(XMLParseUtil.getXmlAttrValue(rspStr, codeLess.getCodePath()),
                XMLParseUtil.getXmlAttrValue(rspStr, codeLess.getMsgPath()));
    }

    public static Map<String, String> getNeedParam() {
        return EBContext.getContext().getCodeLess().getNeedParam();
    }

    public static Map<String, String> getNeedParamPath() {
        return EBContext.getContext().getCodeLess().getNeedParamPath();
    }

    public static Map<String, String> getMatchParam() {
        return EBContext.getContext().getCodeLess().getMatchParam();
    }
}

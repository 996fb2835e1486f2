// Stand-in for the framework's low-code parse helper.
package kd.ebg.egf.common.codeless.ParserUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class ParseUtil {
    /**
     * The outer result of a response: "" when it has no code or an unknown one, "FAIL" for a fail code,
     * else "MIDDLE" (its rows are to be read). Null code lists are taken from the context's mapping.
     */
    public static String getResult(ResponseCode responseCode, List<String> failCodes, List<String> unknownCodes, String bizType) {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        String code = responseCode.getCode();
        if (code == null || code.isEmpty() || (unknownCodes != null && unknownCodes.contains(code))) {
            return "";
        }
        return (failCodes == null ? codeLess.getFailCodes() : failCodes).contains(code) ? "FAIL" : "MIDDLE";
    }

    public static List<Map<String, Object>> getRepeaterData(String rspStr) {
        return XMLParseUtil.getRepeatedNodes(rspStr, EBContext.getContext().getCodeLess().getRepeatPath());
    }

    /**
     * True when every match field of the object has the value of its mapped key in the row.
     */
    public static boolean judgeMatch(Map<String, String> mapMatch, Map<String, Object> row, Map<String, String> object) {
        return !mapMatch.isEmpty() && mapMatch.entrySet().stream()
                .allMatch(e -> object.get(e.getKey()) != null && Objects.equals(object.get(e.getKey()), row.get(e.getValue())));
    }
}

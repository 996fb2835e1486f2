// Stand-in for the framework's low-code mapping of one bank interface: where the answer's code, message, rows
// and page count stand, which codes fail or succeed, which row keys fill which fields and match which records.
package kd.ebg.egf.common.model.codeless;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.Data;

@Data
public class CodeLess {
    private String codePath;
    private String msgPath;
    private List<String> failCodes = new ArrayList<>();
    private List<String> successCodes = new ArrayList<>();
    private String repeatPath;
    private String rowCodeKey;
    private String rowMsgKey;
    private LinkedHashMap<String, String> needParam = new LinkedHashMap<>();
    private LinkedHashMap<String, String> needParamPath = new LinkedHashMap<>();
    private LinkedHashMap<String, String> matchParam = new LinkedHashMap<>();
    private Boolean needPage;
    private String firstPage;
    private String totalPagePath;
}
